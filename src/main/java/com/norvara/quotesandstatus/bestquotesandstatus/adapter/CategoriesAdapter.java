/*
 * Fills a RecyclerView of category cards. For each position it shows an icon from a fixed drawable
 * array, the category name, and a card color that cycles through CardColors.colors. A tap passes
 * only the row position to the CategoryClickListener, so the receiver must look the item up in the
 * same list. The icon array and the category list are matched purely by index. The list must never
 * hold more items than the array has icons, and reordering the list changes which icon each name
 * gets.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.listener.CategoryClickListener;
import com.norvara.quotesandstatus.bestquotesandstatus.model.CategoryItem;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.CardColors;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    private Context context;
    private ArrayList<CategoryItem> categories;
    private CategoryClickListener listener;
    /**
     * Read once when the adapter is built; if CardColors.colors is empty this is 0, and the modulo
     * in onBindViewHolder throws ArithmeticException.
     */
    private int colorCount = CardColors.colors.size();

    // Category icons, indexed by list position
    private int[] images = new int[]{R.drawable.category1, R.drawable.category2, R.drawable.category3,
            R.drawable.category4, R.drawable.category5, R.drawable.category6, R.drawable.category7, R.drawable.category8,
            R.drawable.category9, R.drawable.category10, R.drawable.category11, R.drawable.category12,
            R.drawable.category13, R.drawable.category14, R.drawable.category15, R.drawable.category16,
            R.drawable.cool, R.drawable.creative, R.drawable.cute, R.drawable.couple_dancing,
            R.drawable.emotional, R.drawable.exam, R.drawable.facebook, R.drawable.family,
            R.drawable.flirt, R.drawable.food, R.drawable.friends, R.drawable.funny,
            R.drawable.hands_of_god, R.drawable.good_morning, R.drawable.good_night, R.drawable.gym,
            R.drawable.happy, R.drawable.category1, R.drawable.hindi, R.drawable.house,
            R.drawable.hot, R.drawable.husband_2, R.drawable.inspiration, R.drawable.insult,
            R.drawable.jealous, R.drawable.kids, R.drawable.life, R.drawable.love,
            R.drawable.romantic, R.drawable.kiss, R.drawable.marriage, R.drawable.man,
            R.drawable.monday, R.drawable.motivation, R.drawable.musical_note, R.drawable.naughty_girl,
            R.drawable.party, R.drawable.parents, R.drawable.pets, R.drawable.panjabi,
            R.drawable.quotes, R.drawable.rain, R.drawable.relationship, R.drawable.sad,
            R.drawable.lonely, R.drawable.break_up, R.drawable.hate, R.drawable.heart_break,
            R.drawable.hurt, R.drawable.miss_you, R.drawable.pain, R.drawable.tears,
            R.drawable.school, R.drawable.selfie, R.drawable.selfish, R.drawable.shopping,
            R.drawable.sick, R.drawable.single, R.drawable.sister, R.drawable.smart,
            R.drawable.smile, R.drawable.sorry, R.drawable.summer, R.drawable.sunday,
            R.drawable.sweet, R.drawable.thank_you, R.drawable.technology, R.drawable.thought,
            R.drawable.tired, R.drawable.true_222, R.drawable.trust, R.drawable.unique,
            R.drawable.whatsapp, R.drawable.weekend, R.drawable.wife, R.drawable.winter,
            R.drawable.wise, R.drawable.woman, R.drawable.work, R.drawable.fathers_day,
            R.drawable.mother_day, R.drawable.success, R.drawable.moving_on, R.drawable.alone,
            R.drawable.heart_break
    };

    @Override
    public int getItemCount() {
        // Prints on every call, and RecyclerView calls this often during layout and scrolling.
        System.out.println("categories=" + categories.size());
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {

        // The icon comes from the position, not from the CategoryItem; a position at or past the
        // array length throws ArrayIndexOutOfBoundsException.
        holder.image.setImageDrawable(context.getResources().getDrawable(images[position]));
        holder.title.setText(categories.get(position).getName());
        // Colors repeat every colorCount rows: with 6 colors, position 8 gets colors.get(2).
        holder.card.setCardBackgroundColor(CardColors.colors.get(position % colorCount));
        // The lambda captures the position from bind time, so if items move without a rebind the
        // listener gets a stale index.
        holder.itemView.setOnClickListener(view -> listener.onCategoryClick(position));
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private CardView card;
        private ImageView image;
        private TextView title;

        CategoryViewHolder(View view) {

            super(view);
            this.card = view.findViewById(R.id.cvCategories);
            this.image = view.findViewById(R.id.ivImage);
            this.title = view.findViewById(R.id.tvCategory);

        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show only after the adapter is
     * notified.
     */
    public CategoriesAdapter(Context context, ArrayList<CategoryItem> categories, CategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }
}
