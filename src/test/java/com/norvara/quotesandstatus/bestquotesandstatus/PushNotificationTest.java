/*
 * Tests feed hand-built Firebase payloads to the app's messaging service and inspect what it posts
 * to the notification manager. A local HttpServer, started before each test and stopped after it,
 * serves an 8 by 8 PNG so image downloads run over a real socket. receive builds the service with
 * Robolectric, delivers one message synchronously and returns the one notification that was not
 * there before; tap sends a notification's content intent and follows it into MainActivity to find
 * which page the app opens.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.norvara.firebase.service.AppFirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * A new server and URL are made by serveAnImage for each test, and stopServer shuts the server
     * down after it.
     */
    private HttpServer images;
    private String imageUrl;

    /** Firebase's image host, played by a server of the test's own on this machine. */
    @Before
    public void serveAnImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the bytes are kept in memory and
        // served for each request.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick any free port, so the real port is read back from the server
        // address when building imageUrl; a backlog of 0 takes the system default.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/image.png", exchange -> {
            // The declared length is the exact PNG byte count, so the client can read the body to
            // its end; closing the body stream in try-with-resources completes the exchange.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/image.png";
    }

    @After
    public void stopServer() {
        images.stop(0);
    }

    private Notification receive(Bundle message) {
        // The list is read before delivery so that notifications posted by earlier receives in the
        // same test are left out of the result.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        // onMessageReceived is called directly; the notification must be posted before it returns,
        // or the list read next would not contain it.
        service.onMessageReceived(new RemoteMessage(message));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        posted.removeAll(before); // the manager lists them in no set order
        // Exactly one new notification is expected; if none was posted, get(0) throws
        // IndexOutOfBoundsException.
        return posted.get(0);
    }

    private static Bundle notificationPayload(String title, String body, String image) {
        Bundle message = new Bundle();
        // Keys with the gcm.n. prefix are what RemoteMessage exposes as its notification part;
        // plain keys such as title and body, which tests add, are data fields.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        message.putString("gcm.n.image", image);
        message.putString("gcm.n.tag", "news");
        return message;
    }

    @Test
    public void messageWithImagePostsABigPictureThatOpensTheAppWithItsData() throws PendingIntent.CanceledException {
        Bundle message = notificationPayload("Fresh quotes", "Notification body", imageUrl);
        // The data title is empty and the data body is set, so the assertions require the title
        // from the notification part and the text from the data body.
        message.putString("title", "");
        message.putString("body", "Data body");
        message.putString("deeplink", "https://example.com/today");

        Notification notification = receive(message);

        // The default channel must exist after the first message, and the notification must be
        // posted on it.
        assertNotNull(manager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)));
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Fresh quotes", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Data body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notification.getLargeIcon());
        // FLAG_AUTO_CANCEL makes the notification go away when it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The same bundle is reused with only the deeplink changed, so the second notification
        // differs from the first only in where it leads.
        message.putString("deeplink", "https://example.com/tomorrow");
        Notification other = receive(message);
        // Tapping the newer one first and the older one second checks that posting the second did
        // not overwrite the first one's pending intent.
        assertEquals("https://example.com/tomorrow", tap(other));
        assertEquals("https://example.com/today", tap(notification));
    }

    /** Sends the notification's intent and starts what it asks for; gives the page that opens. */
    private String tap(Notification notification) throws PendingIntent.CanceledException {
        // Under Robolectric, sending an activity PendingIntent records a start on the application
        // instead of launching it, so the intent is read back from the application's shadow.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is built with that intent as its launch intent; the page it then opens is
        // the deep link the notification carried.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void messageWithoutAValidImageShowsTheBodyAsBigText() {
        // A string that is not a URL cannot be downloaded, so the notification must fall back to
        // big text showing the body, with no picture.
        Notification notification = receive(notificationPayload("Hello", "A short body", "not a url"));

        assertEquals("A short body", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void imageThatCannotBeDownloadedStillLeavesANotification() {
        // size counts the notifications now posted; the missing path has no context on the server,
        // which answers 404, and one notification must still be added.
        int before = shadowOf(manager).size();
        receive(notificationPayload("Hello", "Body", imageUrl.replace("image.png", "missing.png")));

        assertEquals(before + 1, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsLogged() {
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("token");

        // ShadowLog collects log lines by tag; the first line under the service's tag must be the
        // token message.
        assertEquals("Refreshed token received", ShadowLog.getLogsForTag("AppFirebaseMessagingService").get(0).msg);
    }
}
