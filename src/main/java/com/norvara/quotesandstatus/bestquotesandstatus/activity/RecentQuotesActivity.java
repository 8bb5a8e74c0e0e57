/*
 * Shows stored recent quotes in a vertical list, reading them from the quotes database one page at
 * a time. onCreate loads the first page into the quotes list given to the adapter. It then
 * attaches an endless-scroll listener that requests further pages and shows or hides a
 * scroll-to-top button. loadNextPage and removeQuoteAt both change that list and then call
 * notifyDataSetChanged on the adapter.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.RecentQuotesAdapter;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;
import com.norvara.quotesandstatus.bestquotesandstatus.model.RecentQuote;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.EndlessScrollListener;

import java.util.ArrayList;

public class RecentQuotesActivity extends AppCompatActivity {

    Activity activity;

    Toolbar toolbar;

    ImageView backButton;
    TextView title;

    RecyclerView recyclerView;

    RecentQuotesAdapter adapter;

    FloatingActionButton fab;

    QuotesDatabaseHelper database;

    EndlessScrollListener scrollListener;

    /**
     * Number of the last page requested from the database. It starts at 1 for the load in onCreate
     * and loadNextPage pre-increments it, so the first load triggered by scrolling asks for page
     * 2.
     */
    int page = 1;

    /**
     * List handed to the adapter in onCreate; loadNextPage and removeQuoteAt change it and then
     * notify the adapter.
     */
    ArrayList<RecentQuote> quotes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_quotes);

        toolbar = findViewById(R.id.toolbar_main);
        title = toolbar.findViewById(R.id.tv_app_title);
        backButton = toolbar.findViewById(R.id.ib_back);

        recyclerView = findViewById(R.id.rv_recent_quotes);

        fab = findViewById(R.id.fab);

        title.setText("Recent Quotes");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        database = new QuotesDatabaseHelper(activity);

        quotes.addAll(database.getRecentQuotes(page));

        adapter = new RecentQuotesAdapter(quotes, R.layout.layout_recent_quotes, activity);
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
                // More pages are fetched only once at least 30 quotes are held. For example, with
                // 30 items loaded, nearing the end calls loadNextPage, while a first page of 29 or
                // fewer items never triggers another query.
                if (quotes.size() > 29) {
                    loadNextPage();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

    }

    public void loadNextPage() {
        // The pre-increment advances page before the query, so repeated calls fetch pages 2, 3, 4
        // and so on, and each result is appended after the earlier pages.
        quotes.addAll(database.getRecentQuotes(++page));
        adapter.notifyDataSetChanged();
    }

    /**
     * The position must lie from 0 to size minus 1, or ArrayList.remove throws
     * IndexOutOfBoundsException; a full refresh follows rather than a positional removal notice.
     */
    public void removeQuoteAt(int position) {
        quotes.remove(position);
        adapter.notifyDataSetChanged();
    }

}
