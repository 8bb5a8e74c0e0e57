/*
 * Shows a list of quote texts, taken either from a bundled new-year string array or from the
 * quotes database by category id, depending on the intent extras. onCreate reads the extras and
 * sets the action bar title from the passed name. It then copies the database from assets and
 * builds a QuotesAdapter over the chosen texts. The adapter asks for storage access through
 * requestStoragePermission, and the answer comes back in onRequestPermissionsResult under request
 * code 786.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.activity;

import android.Manifest;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.QuotesAdapter;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowQuotesActivity extends AppCompatActivity implements QuotesAdapter.PermissionListener {

    private RecyclerView recyclerView;
    private int categoryId;
    private String newYearExtra;
    private String headerText = null;

    @Override
    public void requestStoragePermission() {
        // Runtime permission requests exist only from API 23; on older releases the permission is
        // granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        // Request code 786 is the value matched in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_quotes);

        Toast.makeText(this, getString(R.string.tap_on_image_to_change_the_background_image), Toast.LENGTH_SHORT).show();

        // Without extras, headerText stays null, categoryId stays 0 and newYearExtra stays null,
        // so the database branch runs with category 0 under the new-year title.
        if (getIntent().getExtras() != null) {
            headerText = getIntent().getExtras().getString("Name");

            categoryId = getIntent().getExtras().getInt("catId");

            newYearExtra = getIntent().getExtras().getString("newYear");

        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<b><font color=\"#000000\">" + headerText + "</font></b>"));

            // When no name was passed, the title set just above is replaced with the new-year
            // heading, whichever list is shown.
            if (headerText == null) {
                getSupportActionBar().setTitle(Html.fromHtml("<b><font color=\"#000000\">Happy New Year</font></b>"));

            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        recyclerView = findViewById(R.id.rvShowQuotes);
        QuotesDatabaseHelper quotesDatabaseHelper = new QuotesDatabaseHelper(this);
        // The copy step runs before the category query below, which goes through the same helper.
        quotesDatabaseHelper.copyDatabaseFromAssets(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ArrayList<String> quotes;
        recyclerView.setLayoutManager(layoutManager);
        // Only the exact extra value "newYear" selects the string-array resource; any other value,
        // or none, falls through to the category query.
        if (newYearExtra != null && newYearExtra.equals("newYear")) {
            Resources resources = getResources();
            String[] newYearQuotes = resources.getStringArray(R.array.new_year);


            ArrayList<String> newYearQuotesArray = new ArrayList<>(Arrays.asList(newYearQuotes));
            QuotesAdapter quotesAdapter = new QuotesAdapter(this, newYearQuotesArray, this);
            recyclerView.setAdapter(quotesAdapter);
        } else {
            quotes = quotesDatabaseHelper.getQuoteTextsByCategory(categoryId);
            QuotesAdapter quotesAdapter = new QuotesAdapter(this, quotes, this);
            recyclerView.setAdapter(quotesAdapter);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 786: {
                // The result is read but not acted upon; it is empty when the request was cancelled
                if (grantResults.length > 0) {
                    int len = grantResults[0];
                }
                break;
            }
        }
    }

}
