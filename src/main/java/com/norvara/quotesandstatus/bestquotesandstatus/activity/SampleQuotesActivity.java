/*
 * Lists sample quotes and lets the user filter them by category through a toolbar spinner. The
 * spinner's first entry is an "All" category with id "0", followed by the categories read from the
 * database. Choosing "All" shows random quotes, and any other entry shows quotes from that
 * category. The spinner listener and the endless-scroll listener both fill the same quotes list
 * and pass shownQuoteIds to the queries. A category change clears the list and resets the scroll
 * listener so that paging starts again. CategoryAdapter feeds the spinner and returns each
 * category's id as its item.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.SampleQuotesAdapter;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;
import com.norvara.quotesandstatus.bestquotesandstatus.model.Category;
import com.norvara.quotesandstatus.bestquotesandstatus.model.SampleQuote;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.EndlessScrollListener;

import java.util.ArrayList;

public class SampleQuotesActivity extends AppCompatActivity {


    Activity activity;

    Toolbar toolbar;

    ImageView backButton;
    Spinner categorySpinner;

    RecyclerView recyclerView;

    SampleQuotesAdapter adapter;
    CategoryAdapter categoryAdapter;

    FloatingActionButton fab;

    QuotesDatabaseHelper database;

    EndlessScrollListener scrollListener;

    int page;

    /**
     * Passed to the database queries as the ids to exclude; it is reset to empty each time a
     * category is picked.
     */
    public String shownQuoteIds = "";

    ArrayList<SampleQuote> quotes = new ArrayList<>();

    /**
     * Indexes match spinner positions, so index 0 is the "All" entry added in onCreate.
     */
    ArrayList<Category> categories = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_quotes);

        toolbar = findViewById(R.id.toolbar_sample_quotes);
        backButton = toolbar.findViewById(R.id.ib_back);
        categorySpinner = toolbar.findViewById(R.id.sp_sample_quotes_category);

        recyclerView = findViewById(R.id.rv_sample_quotes);

        fab = findViewById(R.id.fab);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        database = new QuotesDatabaseHelper(activity);

        // Random quotes fill the list before any category is picked, which matches the "All" entry
        // at spinner position 0.
        quotes.addAll(database.getRandomQuotes());

        adapter = new SampleQuotesAdapter(quotes, R.layout.layout_sample_quotes, activity);
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Show the scroll-to-top button once the list has been scrolled past the first items
                if (linearLayoutManager.findFirstVisibleItemPosition() > 10) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view) {
                // Position 0 is the "All" entry, so more random quotes are appended. Any other
                // position looks up the Category at that same index and queries by its id.
                if (categorySpinner.getSelectedItemPosition() == 0) {
                    quotes.addAll(database.getRandomQuotesExcluding(shownQuoteIds));
                    // RecyclerView rejects adapter change notices made while it is dispatching a
                    // scroll or computing layout, so the notice is posted as a later main-thread
                    // message instead.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(quotes.size());
                        }
                    });
                } else {
                    quotes.addAll(database.getQuotesByCategoryExcluding(shownQuoteIds, categories.get(categorySpinner.getSelectedItemPosition()).getId()));
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(quotes.size());
                        }
                    });
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);


        // Entry at index 0 stands for all categories; its id "0" is not used in a query, because
        // position 0 takes the random-quote branch in both listeners.
        Category category = new Category();
        category.setName("All");
        category.setId("0");
        categories.add(category);
        categories.addAll(database.getCategories());

        categoryAdapter = new CategoryAdapter(categories, R.layout.layout_sample_quotes_category, activity);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection resets paging: page, excluded ids and the list are cleared, and
                // the scroll listener's state is reset so that the next onLoadMore starts fresh.
                page = 0;
                shownQuoteIds = "";
                quotes.clear();
                adapter.notifyDataSetChanged();
                scrollListener.resetState();

                if (i > 0) {
                    // getItem returns the category id, so toString yields the id and not the name;
                    // for example, picking position 2 queries with the id of categories.get(2).
                    quotes.addAll(database.getQuotesByCategory(categoryAdapter.getItem(i).toString()));
                } else
                    quotes.addAll(database.getRandomQuotesExcluding(shownQuoteIds));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

    }


    /**
     * Spinner adapter over the shared categories list; each row view keeps a holder in its tag so
     * that a reused row skips the findViewById lookup.
     */
    public class CategoryAdapter extends BaseAdapter {

        int layoutResId;

        ArrayList<Category> items;

        Activity context;

        public CategoryAdapter(ArrayList<Category> items, int layoutResId, Activity context) {
            this.items = items;
            this.layoutResId = layoutResId;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the category id rather than the Category object, and onItemSelected relies
            // on this when it calls toString on the result.
            return items.get(i).getId();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final CategoryViewHolder holder;

            // A row is inflated only when no reusable view is offered; otherwise the holder cached
            // in the tag is reused.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutResId, viewGroup,
                        false);
                holder.categoryText = convertView.findViewById(R.id.tv_sample_quotes_category);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            // Concatenating with an empty string turns a null name into the text "null" rather
            // than passing null to setText.
            holder.categoryText.setText("" + items.get(position).getName());

            return convertView;
        }

        public class CategoryViewHolder {
            TextView categoryText;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
