/*
 * Tests call QuotesDatabaseHelper directly for recent-quote paging, storing and deleting, the
 * trailing-comma trim and category queries. copiedDatabase copies the bundled database from assets
 * before use; the paging test seeds its recent quotes through App.seedRecentQuotes instead.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;
import com.norvara.quotesandstatus.bestquotesandstatus.model.RecentQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuotesDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private QuotesDatabaseHelper copiedDatabase() {
        QuotesDatabaseHelper helper = new QuotesDatabaseHelper(context);
        // The copy runs before any query, so later reads see the bundled database's tables.
        helper.copyDatabaseFromAssets(context);
        return helper;
    }

    @Test
    public void recentQuotesComeNewestFirstThirtyAPage() {
        QuotesDatabaseHelper helper = App.seedRecentQuotes(65);

        // Pages hold 30 and are numbered from 1, newest first: of 65 quotes, page 1 runs from
        // quote 65 down to quote 36, page 2 starts at quote 35 and page 3 holds the last 5, ending
        // at quote 1.
        ArrayList<RecentQuote> first = helper.getRecentQuotes(1);
        ArrayList<RecentQuote> third = helper.getRecentQuotes(3);
        assertEquals(30, first.size());
        assertEquals("quote 65", first.get(0).getQuote());
        assertEquals("quote 36", first.get(29).getQuote());
        assertEquals("quote 35", helper.getRecentQuotes(2).get(0).getQuote());
        assertEquals(5, third.size());
        assertEquals("quote 1", third.get(4).getQuote());
    }

    @Test
    public void addedRecentQuoteKeepsQuoteAndAuthorAndDeleteRemovesIt() {
        QuotesDatabaseHelper helper = copiedDatabase();

        // Double quotes and an apostrophe must come back unchanged, so the values survive storage
        // exactly as written.
        helper.addRecentQuote("It's a \"quoted\" line", "O'Brien");
        RecentQuote recent = helper.getRecentQuotes(1).get(0);
        assertEquals("It's a \"quoted\" line", recent.getQuote());
        assertEquals("O'Brien", recent.getAuthor());

        helper.deleteRecentQuote(recent.getId());
        // An empty page 1 afterwards shows that the copied database holds no other recent quote.
        assertEquals(0, helper.getRecentQuotes(1).size());
    }

    @Test
    public void trimTrailingCommaDropsOneTrailingComma() {
        QuotesDatabaseHelper helper = new QuotesDatabaseHelper(context);
        // Only one comma is removed: 1,2,, keeps its first trailing comma, a string without one
        // comes back as is, empty stays empty and null gives null.
        assertEquals("3,7", helper.trimTrailingComma("3,7,"));
        assertEquals("1,2,", helper.trimTrailingComma("1,2,,"));
        assertEquals("3,7", helper.trimTrailingComma("3,7"));
        assertEquals("", helper.trimTrailingComma(""));
        assertNull(helper.trimTrailingComma(null));
    }

    @Test
    public void categoryQuotesAreThatCategorysOnly() {
        QuotesDatabaseHelper helper = copiedDatabase();
        SQLiteDatabase db = helper.getReadableDatabase();
        // The count comes from a separate query on the quotes table, so the helper's list is
        // checked against the raw rows, 12 for category 2.
        long love = android.database.DatabaseUtils.queryNumEntries(db, "quotes", "category_id = 2");
        db.close();

        ArrayList<String> quotes = helper.getQuoteTextsByCategory(2);
        assertEquals(love, quotes.size());
        assertEquals(12, quotes.size());
    }
}
