/*
 * Supplies rows for a ListView-style list of fonts, each showing the font's name drawn in that
 * font, loaded from the assets folder under "fonts/". Rows whose index is in the static
 * selectedPositions list get a grey background and the others white, and views are reused through
 * a holder kept in the view tag.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.fontmodel.FontItem;

import java.util.ArrayList;

public class FontTypeAdapter extends BaseAdapter {

    /**
     * Static, so one selection list is shared by every instance; callers change it and must redraw
     * the list to see the highlight.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();
    Activity activity;
    ArrayList<FontItem> fonts;
    Typeface typeface;
    int layoutId;

    public FontTypeAdapter(ArrayList<FontItem> fonts, int layoutId, Activity activity) {

        this.fonts = fonts;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int i) {

        // Returns the font file name, not the FontItem.
        return fonts.get(i).getFontFile();
    }

    @Override
    public long getItemId(int i) {
        // Ids start at 1: position 0 has id 1.
        return (i+1);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FontViewHolder fontViewHolder;

        // Views and their child lookups are made only when no recycled view is offered; otherwise
        // the holder comes back from the tag.
        if (view == null) {

            fontViewHolder = new FontViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(layoutId, viewGroup, false);
            fontViewHolder.name = view.findViewById(R.id.tv_font_type_name);
            fontViewHolder.layout = view.findViewById(R.id.ll_font_type);
            view.setTag(fontViewHolder);
        } else {

            fontViewHolder = (FontViewHolder) view.getTag();
        }
        // The typeface is loaded from assets on every bind rather than kept; a missing file makes
        // createFromAsset throw.
        typeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/" + fonts.get(i).getFontFile());
        fontViewHolder.name.setText(fonts.get(i).getFontName() + "");
        fontViewHolder.name.setTypeface(typeface);

        if (selectedPositions.contains(i)) {
            fontViewHolder.layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
        } else {
            fontViewHolder.layout.setBackgroundColor(Color.WHITE);
        }

        return view;
    }


    public class FontViewHolder {
        TextView name;
        LinearLayout layout;
    }
}
