/*
 * Receives Firebase Cloud Messaging push messages and turns each one into a system notification.
 * onMessageReceived merges the notification payload and the data payload into a NotificationData
 * holder, with non-empty data values winning. It then hands the holder and the raw data map to
 * showNotification. That method builds a tap intent that carries every data entry as an extra, and
 * styles the notification with either a downloaded picture or expanded text. It posts the result
 * through NotificationHelper. Token refreshes arrive at onNewToken, which passes the token to
 * sendRegistrationToServer.
 */
package com.norvara.firebase.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import shared.core.messaging.R;
import shared.core.notification.NotificationHelper;
import shared.core.notification.model.NotificationItem;
import shared.core.util.ImageDownloader;
import shared.core.util.Logger;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "AppFirebaseMessagingService";

    /**
     * Mutable holder that onMessageReceived fills field by field. It does not override hashCode,
     * so its identity hash code is what showNotification uses as the pending-intent request code
     * and the notification ID.
     */
    private static class NotificationData {
        private String title;
        private String body;
        private String imageUrl;
        private String tag;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Log all messages information
        Logger.debug(TAG, "From: " + remoteMessage.getFrom());
        NotificationData notificationData = new NotificationData();

        // Check if the message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The notification payload is read first so the data payload below can replace its fields;
        // any field neither payload sets stays null.
        if (notification != null) {
            Logger.debug(TAG, "Message Notification Body: " + notification.toString());
            notificationData.title = notification.getTitle();
            notificationData.body = notification.getBody();
            notificationData.imageUrl = notification.getImageUrl() != null ? notification.getImageUrl().toString() : null;
            notificationData.tag = notification.getTag();
        }

        // Check if the message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        // Data values replace earlier ones only when non-empty. With a notification title of Sale
        // and a data title of "", the title stays Sale; with a data title of Today only, it
        // becomes Today only.
        if (data.size() > 0) {
            Logger.debug(TAG, "Message data payload: " + data);

            // Set the title from data
            String title = data.get("title");
            if (title != null && !title.isEmpty()) {
                notificationData.title = title;
            }

            // Set the body
            String body = data.get("body");
            if (body != null && !body.isEmpty()) {
                notificationData.body = body;
            }

            // Set the image url from data
            String imageUrl = data.get("imageUrl");
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // Only the data image URL is trimmed, so leading spaces don't keep it from passing
                // the URL check in showNotification.
                notificationData.imageUrl = imageUrl.trim();
            }

            // Set the tag from data
            String tag = data.get("tag");
            if (tag != null && !tag.isEmpty()) {
                notificationData.tag = tag;
            }
        }

        // The data map is passed even when empty, in which case the tap intent carries no extras.
        showNotification(notificationData, data);
    }

    @Override
    public void onNewToken(String token) {
        // Only the arrival of a token is logged, not its value.
        Logger.debug(TAG, "Refreshed token received");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    private void showNotification(NotificationData notificationData, Map<String,String> data){

        // The package's launch intent opens the app's entry activity; a bare ACTION_VIEW intent is
        // used when the package declares none.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
        }

        // Pass every data entry on to the launched activity
        for( String key : data.keySet() ){
            // A data key named deeplink becomes the extra that MainActivity.handleDeepLink reads,
            // when MainActivity is the activity this intent reaches.
            intent.putExtra(key, data.get(key));
        }

        // CLEAR_TOP together with SINGLE_TOP reuses a running instance of the target activity and
        // delivers the intent to its onNewIntent, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once. The request code is the
        // notification's ID, so each message keeps its own intent and data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationData.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        // The channel ID comes from a string resource; this method does not create the channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setColor( ContextCompat.getColor( this, R.color.colorAccentNotification))
                        .setContentTitle(notificationData.title)
                        .setContentText(notificationData.body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // isValidUrl is false for a null or empty URL, so messages without an image take the
        // big-text branch.
        if(URLUtil.isValidUrl(notificationData.imageUrl)){
            // The picture is downloaded synchronously, so posting the notification waits until the
            // download returns.
            Bitmap bigPicture = ImageDownloader.getBitmapFromUrl(notificationData.imageUrl);
            notificationBuilder.setLargeIcon(bigPicture);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bigPicture);
            // Clearing the expanded large icon keeps the picture from showing twice once the
            // notification is expanded; the cast selects the Bitmap overload.
            bigPictureStyle.bigLargeIcon((Bitmap) null);
            notificationBuilder.setStyle(bigPictureStyle);
        }
        else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationData.body);
            notificationBuilder.setStyle(bigTextStyle);
        }

        // Separate holders have different identity hash codes in practice, so a second message
        // posts beside the first rather than replacing it.
        NotificationHelper.getInstance()
                .show(notificationData.hashCode(), new NotificationItem(notificationBuilder));
    }
}
