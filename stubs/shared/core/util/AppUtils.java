// Stand-in for the shared.core library, which no package registry serves: only the members this
// app calls, written from its callers.
package shared.core.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import shared.core.BaseApplication;
import shared.core.messaging.R;

public class AppUtils {

    private static final String STORE = "https://play.google.com/store/apps/";

    /**
     * Creates the notification channel that pushed messages are posted on (Android 8 and later).
     */
    public static void init() {
        Context context = BaseApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.default_notification_channel_id);
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void handleDeepLink(Activity activity, String link) {
        open(activity, link);
    }

    public static void openMoreApps(Activity activity, String developerName) {
        open(activity, STORE + "developer?id=" + Uri.encode(developerName));
    }

    public static void rateApp(Activity activity) {
        open(activity, STORE + "details?id=" + activity.getPackageName());
    }

    /**
     * Shares the text followed by this app's store address through a chooser.
     */
    public static void shareApp(Activity activity, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + STORE + "details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    private static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
