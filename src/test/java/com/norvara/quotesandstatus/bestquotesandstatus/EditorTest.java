package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.RecentQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.SampleQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditorTest {

    private CreateQuoteActivity editor;

    private void openEditor() throws InterruptedException {
        MainActivity main = App.launch();
        main.findViewById(R.id.tvCreateQuotes).performClick();
        editor = App.next(main, CreateQuoteActivity.class);
        waitFor(() -> editor.quoteImage.getDrawable() != null);
    }

    /** Glide decodes on its own threads and hands the image to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int backgroundPixel() {
        return ((BitmapDrawable) editor.quoteImage.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private int pixelOf(int drawable) {
        return BitmapFactory.decodeResource(editor.getResources(), drawable).getPixel(5, 5);
    }

    private static void selectInColorPicker() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundsLoadFromTheStripAndItsFirstEntryPicksASolidColour() throws InterruptedException {
        openEditor();
        assertEquals(pixelOf(R.drawable.nirmal1), backgroundPixel());

        RecyclerView strip = editor.findViewById(R.id.rv_sample_images);
        strip.getChildAt(3).performClick();
        waitFor(() -> backgroundPixel() == pixelOf(R.drawable.nirmal3));

        CreateQuoteActivity.currentColor = Color.RED;
        strip.getChildAt(0).performClick();
        selectInColorPicker();
        assertTrue(CreateQuoteActivity.isBackgroundColorMode);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), editor.quoteImage.getColorFilter());
    }

    @Test
    public void editDialogAppliesClearsAndRecordsTheQuote() throws InterruptedException {
        openEditor();
        editor.findViewById(R.id.ll_edit_quote).performClick();
        Dialog dialog = editor.quoteEditDialog;
        EditText quote = dialog.findViewById(R.id.et_quote_text);
        EditText author = dialog.findViewById(R.id.et_quote_by);

        quote.setText("Be brave today.");
        author.setText("Ann");
        dialog.findViewById(R.id.iv_done_quote_change).performClick();
        assertEquals("Be brave today.", editor.quoteText.getText().toString());
        assertEquals("- Ann", editor.authorText.getText().toString());
        assertEquals("Ann", new QuotesDatabaseHelper(editor).getRecentQuotes(1).get(0).getAuthor());

        editor.findViewById(R.id.ll_edit_quote).performClick();
        dialog = editor.quoteEditDialog;
        assertEquals("Be brave today.", ((EditText) dialog.findViewById(R.id.et_quote_text)).getText().toString());
        dialog.findViewById(R.id.iv_clear_quote_change).performClick();
        dialog.findViewById(R.id.iv_done_quote_change).performClick();
        assertEquals("Double tap to edit", editor.quoteText.getText().toString());
        assertEquals("", editor.authorText.getText().toString());
    }

    @Test
    public void editDialogFillsFromRandomSampleAndRecentQuotes() throws InterruptedException {
        openEditor();
        editor.findViewById(R.id.ll_edit_quote).performClick();
        Dialog dialog = editor.quoteEditDialog;
        EditText quote = dialog.findViewById(R.id.et_quote_text);

        dialog.findViewById(R.id.iv_sample_quotes_random).performClick();
        assertTrue(quote.getText().length() > 0);

        dialog.findViewById(R.id.iv_sample_quotes_get).performClick();
        SampleQuotesActivity samples = App.next(editor, SampleQuotesActivity.class);
        RecyclerView list = samples.findViewById(R.id.rv_sample_quotes);
        String picked = ((TextView) list.getChildAt(2).findViewById(R.id.tv_sample_quotes)).getText().toString();
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, quote.getText().toString());

        dialog.findViewById(R.id.iv_sample_quotes_recently).performClick();
        assertEquals(RecentQuotesActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleTapOnTheQuoteOpensTheEditorAndDragMovesIt() throws InterruptedException {
        openEditor();
        View frame = editor.quoteFrame;
        tap(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(editor.quoteEditDialog == null);

        tap(frame);
        tap(frame);
        assertTrue(editor.quoteEditDialog.isShowing());
        editor.quoteEditDialog.dismiss();

        float x = editor.quoteContainer.getX();
        float y = editor.quoteContainer.getY();
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 130, 0));
        assertEquals(x + 50, editor.quoteContainer.getX(), 0.01);
        assertEquals(y + 30, editor.quoteContainer.getY(), 0.01);
    }

    @Test
    public void pinchScalesTheQuote() throws InterruptedException {
        openEditor();
        float size = editor.quoteText.getTextSize();
        View frame = editor.quoteFrame;
        long down = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_DOWN, 1, 100));
        frame.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        for (int step = 1; step <= 10; step++) {
            frame.dispatchTouchEvent(pinch(down + step * 20, MotionEvent.ACTION_MOVE, 2, 100 + step * 30));
        }
        assertTrue(editor.quoteText.getTextSize() > size * 1.5);
        assertEquals(editor.quoteText.getTextSize() / 2, editor.authorText.getTextSize(), 1);
    }

    private static MotionEvent pinch(long time, int action, int pointers, float halfSpan) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + (i == 0 ? -halfSpan : halfSpan);
            coords[i].y = 400;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 50, 0));
    }
}
