package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Runs the app as its users do: the launcher activity from the manifest, then each screen from
 * the intent the previous one started.
 */
final class App {

    static MainActivity launch() {
        return launch(null);
    }

    /** Starts the launcher activity, with the given extra "deeplink" when not null. */
    static MainActivity launch(String deeplink) {
        forgetFileProviderRoots();
        Glide.tearDown(); // its singleton would outlive the test's app
        // MediaPlayer.create gives null under Robolectric unless the sounds have media info.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (deeplink != null) {
            intent.putExtra("deeplink", deeplink);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * FileProvider keeps the roots it resolved in a static map, which outlives the test's app and
     * its data folder; each test starts with a new one.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Copies the bundled database and adds recent quotes "quote 1".."quote N", added at times 1..N. */
    static QuotesDatabaseHelper seedRecentQuotes(int count) {
        Context context = RuntimeEnvironment.getApplication();
        QuotesDatabaseHelper helper = new QuotesDatabaseHelper(context);
        helper.copyDatabaseFromAssets(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int added = 1; added <= count; added++) {
            db.execSQL("INSERT INTO recent_quotes (quote, quote_by, added) VALUES (?, ?, ?)",
                    new Object[]{"quote " + added, "author " + added, added});
        }
        db.close();
        return helper;
    }

    /** Starts the activity that the given one asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
