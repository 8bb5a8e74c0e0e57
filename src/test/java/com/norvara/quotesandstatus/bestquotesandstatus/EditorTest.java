/*
 * Robolectric tests that reach the quote editor as a user would, then check its views, static
 * fields and stored rows. Each test starts with openEditor, which launches the app, taps the
 * create entry, runs the started editor and waits until Glide has shown its first background.
 * Glide results and timed touch handlers arrive through the main looper, so tests idle it, or poll
 * with waitFor, before asserting. Several tests set static colour and shadow fields before opening
 * a picker, since confirming the picker applies the value held there.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.RecentQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.SampleQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.FontTypeAdapter;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;
import com.norvara.quotesandstatus.bestquotesandstatus.fonttabs.FontShadowFragment;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Native graphics gives real bitmap pixels for the background checks, and the fixed screen size
 * fixes how many strip and list children are laid out, which the tests reach by index.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditorTest {

    /**
     * Set anew in each test by openEditor, because JUnit makes a new test object for every method.
     */
    private CreateQuoteActivity editor;

    private void openEditor() throws InterruptedException {
        MainActivity main = App.launch();
        main.findViewById(R.id.tvCreateQuotes).performClick();
        editor = App.next(main, CreateQuoteActivity.class);
        // Without this wait, quoteImage would still be empty when the first assertion runs.
        waitFor(() -> editor.quoteImage.getDrawable() != null);
    }

    /** Glide decodes on its own threads and hands the image to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms looper time plus 10 ms real sleep, about 10 s in all, so
        // Glide's threads get real time to finish; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int backgroundPixel() {
        // The cast holds only while Glide has set a BitmapDrawable.
        return ((BitmapDrawable) editor.quoteImage.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private int pixelOf(int drawable) {
        // Decoding the same resource gives the expected colour at the same point that
        // backgroundPixel reads.
        return BitmapFactory.decodeResource(editor.getResources(), drawable).getPixel(5, 5);
    }

    private static void selectInColorPicker() {
        // Idling before and after lets the click's pending work, such as showing the dialog, run
        // before the latest dialog is fetched, and lets the confirmed colour reach the editor.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundsLoadFromTheStripAndItsFirstEntryPicksASolidColour() throws InterruptedException {
        openEditor();
        assertEquals(pixelOf(R.drawable.nirmal1), backgroundPixel());

        RecyclerView strip = editor.findViewById(R.id.rv_sample_images);
        // Child 3 loads nirmal3, while child 0 opens the colour picker, as the steps below show.
        strip.getChildAt(3).performClick();
        waitFor(() -> backgroundPixel() == pixelOf(R.drawable.nirmal3));

        // Set before the tap because the picker confirms currentColor; a colour background is a
        // SRC_ATOP tint filter on the image, not a new bitmap.
        CreateQuoteActivity.currentColor = Color.RED;
        strip.getChildAt(0).performClick();
        selectInColorPicker();
        assertTrue(CreateQuoteActivity.isBackgroundColorMode);
        // PorterDuffColorFilter compares equal by colour and mode, so this checks both.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), editor.quoteImage.getColorFilter());
    }

    @Test
    public void editDialogAppliesClearsAndRecordsTheQuote() throws InterruptedException {
        openEditor();
        // The dialog field is read again after each tap, so the assertions look at the dialog that
        // tap opened.
        editor.findViewById(R.id.ll_edit_quote).performClick();
        Dialog dialog = editor.quoteEditDialog;
        EditText quote = dialog.findViewById(R.id.et_quote_text);
        EditText author = dialog.findViewById(R.id.et_quote_by);

        quote.setText("Be brave today.");
        author.setText("Jean-Luc Arvo");
        dialog.findViewById(R.id.iv_done_quote_change).performClick();
        assertEquals("Be brave today.", editor.quoteText.getText().toString());
        // The author is shown after a dash and a space, while the recent quotes table holds the
        // bare name.
        assertEquals("- Jean-Luc Arvo", editor.authorText.getText().toString());
        // Done also records the quote as a recent quote, read back through a new helper on the
        // same database.
        assertEquals("Jean-Luc Arvo", new QuotesDatabaseHelper(editor).getRecentQuotes(1).get(0).getAuthor());

        editor.findViewById(R.id.ll_edit_quote).performClick();
        dialog = editor.quoteEditDialog;
        // Reopening prefills both fields with the quote and author now shown.
        assertEquals("Be brave today.", ((EditText) dialog.findViewById(R.id.et_quote_text)).getText().toString());
        assertEquals("Jean-Luc Arvo", ((EditText) dialog.findViewById(R.id.et_quote_by)).getText().toString());
        dialog.findViewById(R.id.iv_clear_quote_change).performClick();
        dialog.findViewById(R.id.iv_done_quote_change).performClick();
        // Clearing and confirming brings back the placeholder and an empty author line, with no
        // dash.
        assertEquals("Double tap to edit", editor.quoteText.getText().toString());
        assertEquals("", editor.authorText.getText().toString());
    }

    @Test
    public void editDialogFillsFromRandomSampleAndRecentQuotes() throws InterruptedException {
        openEditor();
        editor.findViewById(R.id.ll_edit_quote).performClick();
        Dialog dialog = editor.quoteEditDialog;
        EditText quote = dialog.findViewById(R.id.et_quote_text);

        // Only a non-empty result is checked, since the random sample changes from run to run.
        dialog.findViewById(R.id.iv_sample_quotes_random).performClick();
        assertTrue(quote.getText().length() > 0);

        dialog.findViewById(R.id.iv_sample_quotes_get).performClick();
        SampleQuotesActivity samples = App.next(editor, SampleQuotesActivity.class);
        RecyclerView list = samples.findViewById(R.id.rv_sample_quotes);
        // Read before the click, so the value compared is what the row showed.
        String picked = ((TextView) list.getChildAt(2).findViewById(R.id.tv_sample_quotes)).getText().toString();
        list.getChildAt(2).performClick();
        // Idling lets the pick reach the field of the dialog still open in the editor.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, quote.getText().toString());

        dialog.findViewById(R.id.iv_sample_quotes_recently).performClick();
        // Only the start of the recent quotes screen is checked; that activity is not run.
        assertEquals(RecentQuotesActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** Its own instrumented packages give it a sandbox of its own, so the app's classes load anew. */
    @Test
    @Config(instrumentedPackages = "com.norvara.quotesandstatus.bestquotesandstatus.activity")
    public void doubleTapOnTheQuoteOpensTheEditorAndDragMovesIt() throws InterruptedException {
        openEditor();
        View frame = editor.quoteFrame;
        // Two taps right after each other count as a double tap and show the edit dialog.
        tap(frame);
        tap(frame);
        assertTrue(editor.quoteEditDialog.isShowing());
        editor.quoteEditDialog.dismiss();

        // Advancing the looper clock 300 ms before each tap spaces the taps 300 ms apart, and such
        // taps must not open the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tap(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tap(frame);
        assertFalse(editor.quoteEditDialog.isShowing());

        // A move from (100, 100) to (150, 130) must shift quoteContainer by 50 and 30, so the drag
        // follows the finger one to one.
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
        // The second finger goes down with its pointer index 1 packed into the action bits, as
        // MotionEvent expects.
        frame.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_DOWN, 1, 100));
        frame.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        // Ten moves widen the half span from 100 to 400, so the distance between fingers goes from
        // 200 to 800 px, four times as wide.
        for (int step = 1; step <= 10; step++) {
            frame.dispatchTouchEvent(pinch(down + step * 20, MotionEvent.ACTION_MOVE, 2, 100 + step * 30));
        }
        // The quote must grow past one and a half times its size, and the author must stay at half
        // the quote size within 1 px.
        assertTrue(editor.quoteText.getTextSize() > size * 1.5);
        assertEquals(editor.quoteText.getTextSize() / 2, editor.authorText.getTextSize(), 1);
    }

    @Test
    public void fontDialogStyleFamilyShadowAndRotateTabsChangeTheQuote() throws InterruptedException {
        openEditor();
        // The font dialog is a fragment, so idling lets it build its view before requireView reads
        // it.
        editor.findViewById(R.id.ll_font_adjust_quote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = editor.fontSizeDialog.requireView();
        TabLayout tabs = dialog.findViewById(R.id.tab_font_style);
        assertEquals(4, tabs.getTabCount());

        float size = editor.quoteText.getTextSize();
        View increase = dialog.findViewById(R.id.iv_font_adjust_increase);
        long now = SystemClock.uptimeMillis();
        // Held 350 ms, the increase button must add 4 px in total; the 500 ms idle after the up
        // shows no click is still pending.
        increase.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        increase.dispatchTouchEvent(MotionEvent.obtain(now, now + 350, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(size + 4, editor.quoteText.getTextSize(), 0.01);
        // Right align must set the horizontal part of the quote's gravity to RIGHT.
        dialog.findViewById(R.id.iv_font_adjust_right_align).performClick();
        assertEquals(Gravity.RIGHT, editor.quoteText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView fonts = dialog.findViewById(R.id.lv_font_type);
        // Position 2 of the family list is Open Sans.
        assertEquals("Open Sans", ((TextView) fonts.getAdapter().getView(2, null, fonts).findViewById(R.id.tv_font_type_name)).getText().toString());
        // Picking it stores its asset path under "Fonts" in preferences "MP" and leaves only
        // position 2 in the adapter's static selection; the id given is not checked.
        fonts.performItemClick(null, 2, 3);
        assertEquals("fonts/Open_Sans.ttf", editor.getSharedPreferences("MP", 0).getString("Fonts", null));
        assertEquals(java.util.Collections.singletonList(2), FontTypeAdapter.selectedPositions);

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) dialog.findViewById(R.id.sb_left_right_shadow)).setProgress(15);
        // Progress 15 must give a dx of 4, and progress 12 on the other bar a dy of 1, both 11
        // below the progress.
        assertEquals(4, editor.quoteText.getShadowDx(), 0.01);
        ((SeekBar) dialog.findViewById(R.id.sb_up_down_shadow)).setProgress(12);
        assertEquals(1, editor.quoteText.getShadowDy(), 0.01);

        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) dialog.findViewById(R.id.sb_rotate)).setProgress(90);
        // The rotate bar's progress becomes the container's rotation in degrees.
        assertEquals(90, editor.quoteContainer.getRotation(), 0.01);
    }

    @Test
    public void colourDialogColoursTheTextOrTheShadowKeepingItsOffsets() throws InterruptedException {
        openEditor();
        // Set first because the text picker confirms textColor, which must colour the quote and
        // the author alike.
        CreateQuoteActivity.textColor = Color.YELLOW;
        editor.findViewById(R.id.ll_text_colors).performClick();
        editor.colorDialog.findViewById(R.id.btn_text_color_picker).performClick();
        selectInColorPicker();
        assertEquals(Color.YELLOW, editor.quoteText.getCurrentTextColor());
        assertEquals(Color.YELLOW, editor.authorText.getCurrentTextColor());

        // The shadow picker must reuse these static offsets and blur, change only the shadow
        // colour and leave the text colour as it was.
        FontShadowFragment.shadowOffsetX = 4;
        FontShadowFragment.shadowOffsetY = -3;
        FontShadowFragment.blurRadius = 6;
        CreateQuoteActivity.shadowColor = Color.BLUE;
        editor.findViewById(R.id.ll_text_colors).performClick();
        editor.colorDialog.findViewById(R.id.btn_text_shadow_color_picker).performClick();
        selectInColorPicker();
        assertEquals(Color.BLUE, editor.quoteText.getShadowColor());
        assertEquals(Color.YELLOW, editor.quoteText.getCurrentTextColor());
        assertEquals(4, editor.quoteText.getShadowDx(), 0.01);
        assertEquals(-3, editor.quoteText.getShadowDy(), 0.01);
        assertEquals(6, editor.quoteText.getShadowRadius(), 0.01);
    }

    @Test
    public void tintDarkensTheImageInSteps() throws InterruptedException {
        openEditor();
        editor.findViewById(R.id.ll_quote_tint).performClick();

        ((SeekBar) editor.tintDialog.findViewById(R.id.sb_quote_tint)).setProgress(4);

        // Progress 4 must give a black overlay with alpha 4 * tintStep, so each step darkens by
        // tintStep.
        assertEquals(Color.argb(4 * CreateQuoteActivity.tintStep, 0, 0, 0), ((ColorDrawable) editor.tintView.getBackground()).getColor());
    }

    @Test
    public void galleryImageIsCroppedAndBecomesTheBackground() throws Exception {
        openEditor();
        editor.findViewById(R.id.ll_gallery_image).performClick();
        // The gallery pick is started for a result with request code 1.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);

        // A real 40 by 60 green PNG gives the crop result an image to decode and a colour to look
        // for.
        File picked = new File(editor.getCacheDir(), "picked.png");
        Bitmap green = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file must start UCrop with that file as its input.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        // A successful crop's output becomes the background, seen once Glide shows green.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picked)));
        waitFor(() -> backgroundPixel() == Color.GREEN);

        // A crop error is only logged, with the exception's message, under the tag checked here.
        shadowOf(editor).receiveResult(crop.intent, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("no crop")));
        assertEquals("no crop", ShadowLog.getLogsForTag("UCorpEroor>>>").get(0).msg);

        // Each crop writes to the base name plus one date of fixed width, not to the last name plus another.
        editor.findViewById(R.id.ll_gallery_image).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent second = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(cropName(crop.intent).length(), cropName(second).length());
    }

    /**
     * The output file name that UCrop was asked to write.
     */
    private static String cropName(Intent crop) {
        return ((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getLastPathSegment();
    }

    @Test
    public void saveAsksForStoragePermissionThenWritesAJpegAndShareOffersAPng() throws InterruptedException {
        openEditor();
        // Without the permission, save only asks for it, with request code 111.
        editor.saveButton.performClick();
        assertEquals(111, shadowOf(editor).getLastRequestedPermission().requestCode);

        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.saveButton.performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Example Studio").listFiles();
        // Exactly one file shows that the first, denied tap wrote nothing.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        // Share starts a chooser; its wrapped intent streams a PNG through the FileProvider
        // authority made of the package name plus ".provider".
        editor.shareButton.performClick();
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(editor.getPackageName() + ".provider", image.getAuthority());
        assertTrue(image.getPath().endsWith(".png"));
    }

    /**
     * Builds a touch event with fingers at y 400 and halfSpan either side of x 300: pointer 0 on
     * the left, any other pointer on the right, so two pointers are 2 * halfSpan apart.
     */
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
        // Down time equals event time, with precision 1 and zero meta state, buttons, device, edge
        // flags, source and flags.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A down and an up 20 ms apart at (50, 50) on the current clock, so taps made after idleFor
     * land later in time.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 50, 0));
    }
}
