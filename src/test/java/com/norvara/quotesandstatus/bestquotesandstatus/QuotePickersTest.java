/*
 * Tests reach the sample-quote and recent-quote pickers through the quote editor's edit dialog and
 * check their paging, category filter, long-press delete and how a picked quote is sent back.
 * openPicker walks home, Create Quotes, the dialog and one of its buttons; shownQuotes gathers
 * each distinct quote text by scrolling in small steps, which also loads further pages. A pick is
 * read as the last broadcast recorded on the application, and the picker must then be finishing.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.RecentQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.SampleQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuotePickersTest {

    /** Home, Create Quotes, the edit dialog, then the picker behind the given button. */
    private static <T extends Activity> T openPicker(int button, Class<T> picker) {
        MainActivity main = App.launch();
        main.findViewById(R.id.tvCreateQuotes).performClick();
        CreateQuoteActivity editor = App.next(main, CreateQuoteActivity.class);
        editor.findViewById(R.id.ll_edit_quote).performClick();
        // quoteEditDialog is an editor field that the ll_edit_quote click fills, so that click has
        // to come first.
        editor.quoteEditDialog.findViewById(button).performClick();
        return App.next(editor, picker);
    }

    private static List<Intent> broadcasts(Activity activity) {
        // Broadcasts are recorded on the application's shadow in the order they were sent, so the
        // last entry is the latest pick.
        return shadowOf(activity.getApplication()).getBroadcastIntents();
    }

    /** Every quote of the list, scrolling through it as a finger does (which may load more). */
    private static Set<String> shownQuotes(RecyclerView list, int textId) {
        Set<String> quotes = new HashSet<>();
        scrollToTop(list);
        // 150 steps of 100 px cover 15000 px; the HashSet drops rows seen at more than one step,
        // so the result counts distinct texts, and a list longer than that distance would not be
        // fully read.
        for (int step = 0; step < 150; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                quotes.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
            }
            scroll(list, 100);
        }
        return quotes;
    }

    private static void scroll(RecyclerView list, int dy) {
        list.scrollBy(0, dy);
        // Idling runs the work the scroll posted, such as layout and page loads, before rows are
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and the point 5,5, so the view sees one gesture; waiting
        // 200 ms past the long-press timeout lets the long-press callback run in between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scrollToTop(RecyclerView list) {
        // scrollToPosition only requests the jump; idling performs the layout so that child 0 is
        // the first item.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sampleQuotesLoadMoreWithoutRepeatsFilterByCategoryAndSendThePick() {
        SampleQuotesActivity samples = openPicker(R.id.iv_sample_quotes_get, SampleQuotesActivity.class);
        RecyclerView list = samples.findViewById(R.id.rv_sample_quotes);
        View fab = samples.findViewById(R.id.fab);
        // The first page holds 30 quotes; scrolling to the end loads one more page of 30, giving
        // 60.
        assertEquals(30, list.getAdapter().getItemCount());

        scroll(list, 100000);
        assertEquals(60, list.getAdapter().getItemCount());
        // Reading the whole list loads the last 15 to reach 75, and 75 distinct texts means no
        // quote repeats across pages.
        assertEquals(75, shownQuotes(list, R.id.tv_sample_quotes).size());
        assertEquals(75, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();

        Spinner categories = samples.findViewById(R.id.sp_sample_quotes_category);
        // Six entries, with All at position 0.
        assertEquals(6, categories.getAdapter().getCount());
        assertEquals("All", ((TextView) categories.getAdapter().getView(0, null, categories)).getText().toString());
        categories.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // getItem's string form is the category id, while the row view shows a name such as All,
        // so the id is parsed from the item to query the database.
        int categoryId = Integer.parseInt(categories.getAdapter().getItem(2).toString());
        List<String> categoryQuotes = new QuotesDatabaseHelper(samples).getQuoteTextsByCategory(categoryId);
        assertEquals(categoryQuotes.size(), list.getAdapter().getItemCount());
        // Every row shown after filtering must belong to that category, checked by scrolling
        // through all of them.
        assertTrue(categoryQuotes.containsAll(shownQuotes(list, R.id.tv_sample_quotes)));

        scrollToTop(list);
        list.getChildAt(0).performClick();
        // The last broadcast carries the pick: isFrom names the picker and SampleQuote holds the
        // quote text.
        Intent sent = broadcasts(samples).get(broadcasts(samples).size() - 1);
        assertEquals("Sample", sent.getStringExtra("isFrom"));
        assertTrue(categoryQuotes.contains(sent.getStringExtra("SampleQuote")));
        assertTrue(samples.isFinishing());
    }

    @Test
    public void recentQuotesPageNewestFirstSendThePickAndDeleteOnConfirm() {
        // 65 seeded recent quotes make two full pages of 30 and a last page of 5.
        App.seedRecentQuotes(65);
        RecentQuotesActivity recent = openPicker(R.id.iv_sample_quotes_recently, RecentQuotesActivity.class);
        RecyclerView list = recent.findViewById(R.id.rv_recent_quotes);
        assertEquals(30, list.getAdapter().getItemCount());

        scroll(list, 100000);
        assertEquals(60, list.getAdapter().getItemCount());
        assertEquals(65, shownQuotes(list, R.id.tv_recent_quote_text).size());
        assertEquals(65, list.getAdapter().getItemCount());

        scrollToTop(list);
        View first = list.getChildAt(0);
        // The first long-press answers no, which must keep all 65 rows and leave the activity
        // open; the second answers yes.
        longPress(first);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_recent_no).performClick();
        assertEquals(65, list.getAdapter().getItemCount());
        assertFalse(recent.isFinishing());
        longPress(first);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_delete_recent_yes).performClick();
        // Deleting the top row, the newest one, quote 65, leaves 64 rows and makes quote 64 the
        // newest in the database.
        assertEquals(64, list.getAdapter().getItemCount());
        assertEquals("quote 64", new QuotesDatabaseHelper(recent).getRecentQuotes(1).get(0).getQuote());

        // Idling lets the list lay out again after the removal, so child 0 is the new first row.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        Intent sent = broadcasts(recent).get(broadcasts(recent).size() - 1);
        assertEquals("Recent", sent.getStringExtra("isFrom"));
        assertEquals("quote 64", sent.getStringExtra("SampleQuote"));
        // The author goes in SampleQuoteBy next to the quote text in SampleQuote.
        assertEquals("author 64", sent.getStringExtra("SampleQuoteBy"));
        assertTrue(recent.isFinishing());
    }
}
