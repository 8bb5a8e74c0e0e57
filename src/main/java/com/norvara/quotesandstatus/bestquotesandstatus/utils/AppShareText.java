package com.norvara.quotesandstatus.bestquotesandstatus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvara.quotesandstatus.bestquotesandstatus.R;

/**
 * Text and links shared from the quote screens and the drawer.
 */
public class AppShareText {

    /**
     * Opens the address in whatever app views it.
     */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The app name and its store address, sent along with a shared quote image.
     */
    public static String getShareText(Context context) {
        return context.getString(R.string.app_name) + "\n"
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
