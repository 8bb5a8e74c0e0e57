/*
 * Tests open the first category, take the first quote card and try each of its actions: tap, like,
 * copy, download, share and send to a messaging app's package. openFirstCategory fills the shared
 * show and card fields and must run first in every test, since both start null. Native graphics
 * mode gives real bitmap pixels, so the background change and the saved JPEG can be checked by
 * reading pixel colours.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.activity.ShowQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.AppShareText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a quote card on the screen that a category opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteCardTest {

    /**
     * Both are set only by openFirstCategory; card is the laid-out view of the first row of the
     * quotes list.
     */
    private ShowQuotesActivity show;
    private View card;

    private void openFirstCategory() {
        MainActivity main = App.launch();
        ((RecyclerView) main.findViewById(R.id.rvCategories)).getChildAt(0).performClick();
        show = App.next(main, ShowQuotesActivity.class);
        card = ((RecyclerView) show.findViewById(R.id.rvShowQuotes)).getChildAt(0);
    }

    @Test
    public void tapShowsTheNextBackgroundAndLikeShowsTheHeart() {
        openFirstCategory();
        ImageView image = card.findViewById(R.id.ivQuotesImage);
        ImageView like = card.findViewById(R.id.ivLike);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is installed after the activity opens, so only players made by the tap are
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        card.performClick();
        // The background is compared by its top-left pixel, since the view holds a decoded bitmap
        // and not the resource itself; the tap must switch it to the nirmal2 drawable.
        int expected = BitmapFactory.decodeResource(show.getResources(), R.drawable.nirmal2).getPixel(0, 0);
        assertEquals(expected, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        // After 300 ms of idle time the tap sound's player must have been released, which
        // ShadowMediaPlayer reports as END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        assertNull(like.getDrawable());
        card.findViewById(R.id.llLike).performClick();
        assertNotNull(like.getDrawable());
        // The holder bound again for another quote, then for the liked one.
        RecyclerView list = show.findViewById(R.id.rvShowQuotes);
        // Binding the same holder to position 1 must clear the heart and binding it back to
        // position 0 must restore it, so the like follows the quote's position and does not stay
        // on the reused view.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(card), 1);
        assertNull(like.getDrawable());
        list.getAdapter().bindViewHolder(list.getChildViewHolder(card), 0);
        assertNotNull(like.getDrawable());
    }

    @Test
    public void copyPutsTheQuoteOnTheClipboard() {
        openFirstCategory();

        card.findViewById(R.id.llCopy).performClick();

        ClipboardManager clipboard = (ClipboardManager) show.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first quote of the first category, which this card shows.
        assertEquals("Start small and the road will open.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Quotes Copied Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStoragePermissionThenSavesAJpeg() {
        openFirstCategory();

        card.findViewById(R.id.llDownload).performClick();
        // Without the permission, the first click only asks for it, with request code 786, and
        // saves nothing.
        assertEquals(786, shadowOf(show).getLastRequestedPermission().requestCode);

        shadowOf(show.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.llDownload).performClick();
        // After the grant, the second click must save exactly one file into this folder under the
        // external storage directory.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Acme Quotes & Status").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());

        // The white signature shows on the dark placeholder where it is laid out.
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The signature's left, top, right and bottom are relative to its parent and are used
        // directly as pixel positions in the saved image, so the image must be at least that large
        // or getPixel throws.
        View signature = card.findViewById(R.id.tvSignature);
        int light = 0;
        for (int x = signature.getLeft(); x < signature.getRight(); x++) {
            for (int y = signature.getTop(); y < signature.getBottom(); y++) {
                // A pixel counts as light when red and blue both exceed 200, which leaves room for
                // JPEG's lossy shifts around white; one such pixel passes the test.
                light += Color.red(jpeg.getPixel(x, y)) > 200 && Color.blue(jpeg.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue(light > 0);
    }

    @Test
    public void shareOffersAPngThroughTheFileProvider() {
        openFirstCategory();

        card.findViewById(R.id.llShare).performClick();

        Intent chooser = shadowOf(show).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority must be the package name plus .provider, and the shared file
        // must be a PNG.
        assertEquals(show.getPackageName() + ".provider", image.getAuthority());
        assertTrue(image.getPath().endsWith(".png"));
        assertEquals(AppShareText.getShareText(show), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsAppGetsTheImageOrATellsItIsMissing() {
        openFirstCategory();

        card.findViewById(R.id.llShareOnWhatsApp).performClick();
        Intent whatsApp = shadowOf(show).getNextStartedActivity();
        // With activity checking off, which is Robolectric's default, the start is simply
        // recorded, so the intent's target package and image type can be read.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("image/*", whatsApp.getType());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, as on a device without that app, and the card must show this toast
        // instead.
        shadowOf(show.getApplication()).checkActivities(true);
        card.findViewById(R.id.llShareOnWhatsApp).performClick();
        assertEquals("WhatsApp have not been installed.", ShadowToast.getTextOfLatestToast());
    }
}
