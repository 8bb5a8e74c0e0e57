/*
 * Robolectric tests drive the home screen the way a user would: launch the main activity, click
 * its category grid, cards, toolbar and drawer items, then assert on the activities and intents
 * those clicks start, the sounds they play and the toasts they show. Tests that check sound
 * install a ShadowMediaPlayer create listener before launching, so every player the app makes is
 * captured in creation order. Drawer tests go through clickNavigationIcon and settle, which pump
 * the main looper and draw frames so the drawer's slide has finished before its open state is
 * checked.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.ShowQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsTitleAndTheDatabaseCategoriesInTableOrder() {
        MainActivity activity = App.launch();

        assertEquals("Best Quotes & Status", activity.getSupportActionBar().getTitle().toString());
        RecyclerView grid = activity.findViewById(R.id.rvCategories);
        // The adapter reports five categories, but the loop below checks the names of only the
        // first four rows.
        assertEquals(5, grid.getAdapter().getItemCount());
        String[] expected = {"Motivation", "Love", "Friendship", "Life"};
        for (int i = 0; i < expected.length; i++) {
            // getChildAt reads laid-out rows, so this relies on the grid having laid out at least
            // four children once launch returns; an index past the laid-out rows gives null.
            TextView name = grid.getChildAt(i).findViewById(R.id.tvCategory);
            assertEquals(expected[i], name.getText().toString());
        }
    }

    @Test
    public void tappingACategoryListsExactlyItsQuotesAndUpGoesBack() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener must be set before launch so the player made by the category click is
        // recorded; players.get(0) is then the first one made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = App.launch();
        RecyclerView grid = main.findViewById(R.id.rvCategories);

        // Child 1 is the second category, Love in the order the first test expects; its quotes are
        // fetched below with category id 2 to match.
        grid.getChildAt(1).performClick();
        // The click must already be playing the tap sound: the first captured player is STARTED
        // before the next activity is read.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        ShowQuotesActivity show = App.next(main, ShowQuotesActivity.class);

        assertEquals("Love", show.getSupportActionBar().getTitle().toString());
        // Expected texts come from the database helper, so the first row must show the first quote
        // the helper returns for category 2, and the list must hold 12 quotes.
        ArrayList<String> loveQuotes = new QuotesDatabaseHelper(show).getQuoteTextsByCategory(2);
        RecyclerView list = show.findViewById(R.id.rvShowQuotes);
        assertEquals(12, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.tvQuotes);
        assertEquals(loveQuotes.get(0), first.getText().toString());

        // Clicking android.R.id.home, the Up button, must finish the quotes activity rather than
        // start another.
        shadowOf(show).clickMenuItem(android.R.id.home);
        assertTrue(show.isFinishing());
    }

    @Test
    public void happyNewYearCardListsTheNewYearQuotes() {
        MainActivity main = App.launch();

        main.findViewById(R.id.cvHappyNewYear).performClick();
        ShowQuotesActivity show = App.next(main, ShowQuotesActivity.class);

        assertEquals("Happy New Year", show.getSupportActionBar().getTitle().toString());
        // This card's quotes come from the new_year string-array resource, not from the database,
        // so the count and first row are compared against that array.
        String[] newYear = show.getResources().getStringArray(R.array.new_year);
        RecyclerView list = show.findViewById(R.id.rvShowQuotes);
        assertEquals(newYear.length, list.getAdapter().getItemCount());
        assertEquals(newYear[0], ((TextView) list.getChildAt(0).findViewById(R.id.tvQuotes)).getText().toString());
    }

    @Test
    public void drawerOpensFromTheToolbarAndBackClosesItFirst() {
        MainActivity main = App.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View navigation = main.findViewById(R.id.navigationView);

        clickNavigationIcon(main);
        assertTrue(drawer.isDrawerOpen(navigation));

        // With the drawer open, back must only close it; the activity stays alive, which the
        // isFinishing check afterwards confirms.
        main.onBackPressed();
        // The close is animated, so frames must run before the drawer reports closed.
        settle(main);
        assertFalse(drawer.isDrawerOpen(navigation));
        assertFalse(main.isFinishing());
    }

    @Test
    public void tapSoundSwitchTurnsOffAndOnAgain() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = App.launch();
        NavigationView navigation = main.findViewById(R.id.navigationView);
        // The switch lives in the action view of the tap_sound menu item, not in the navigation
        // view's own layout.
        Switch tapSound = navigation.getMenu().findItem(R.id.tap_sound).getActionView().findViewById(R.id.switch_Button);

        // Turning it off must show the Music Off toast; the on, off, on sequence that follows
        // tests releasing and recreating the player.
        tapSound.setChecked(false);
        assertEquals("Music Off", ShadowToast.getTextOfLatestToast());
        tapSound.setChecked(true);
        // Off while the sound plays releases that player; on again must play a fresh one, since
        // a released player cannot start again.
        tapSound.setChecked(false);
        tapSound.setChecked(true);
        assertEquals("Music On", ShadowToast.getTextOfLatestToast());
        // The first player, released when the switch went off, is END; the most recently created
        // one, from switching on again, must be STARTED.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void drawerItemsStartTheirIntentsAndCloseTheDrawer() {
        MainActivity main = App.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView navigation = main.findViewById(R.id.navigationView);
        Menu menu = navigation.getMenu();
        // Both store links share this prefix; moreApps adds a developer query and rateUs adds the
        // app's own package name.
        String store = "https://play.google.com/store/apps/";

        clickNavigationIcon(main);
        assertTrue(drawer.isDrawerOpen(navigation));
        // performIdentifierAction runs the item's selection as a tap would; the 0 means no flags.
        menu.performIdentifierAction(R.id.moreApps, 0);
        // getNextStartedActivity removes the intent it returns, so each check takes the intent its
        // item just started, and the checks must follow the order of the clicks.
        assertEquals(store + "developer?id=Norvara", shadowOf(main).getNextStartedActivity().getDataString());
        // The drawer closes with an animation after the item runs, so frames are drawn before
        // asserting it is closed.
        settle(main);
        assertFalse(drawer.isDrawerOpen(navigation));

        menu.performIdentifierAction(R.id.rateUs, 0);
        assertEquals(store + "details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share item starts a chooser; the actual share intent is wrapped inside it under
        // EXTRA_INTENT, and its text need only begin with the here_you_can_download string.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.here_you_can_download)));

        // About and privacy items open fixed pages, each check again taking the next recorded
        // start.
        menu.performIdentifierAction(R.id.aboutUs, 0);
        assertEquals("https://about.example/", shadowOf(main).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.privacypolicy, 0);
        assertEquals("https://policy.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void deepLinkOpensAtLaunchAndFromALaterIntent() {
        // Launched with a URL, the activity must open it straight away as an ACTION_VIEW intent
        // carrying that URL as its data.
        MainActivity main = App.launch("https://example.com/offer");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());

        // A second activity, built without a link, gets one later through newIntent in the
        // deeplink extra and must start the same kind of view.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new Intent().putExtra("deeplink", "https://example.com/later"));
        assertEquals("https://example.com/later", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    /**
     * Clicks each ImageButton among the toolbar's children, which is how the navigation icon is
     * reached, then lets the drawer's opening run.
     */
    private static void clickNavigationIcon(MainActivity main) {
        settle(main); // the toolbar takes clicks once its menu is prepared, on a later frame
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The second settle lets the opening slide reach its end before callers check that the
        // drawer is open.
        settle(main);
    }

    /** Lets the drawer's slide finish: it moves as its frames are drawn. */
    private static void settle(MainActivity main) {
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Each of the 60 frames idles the looper by 16 ms and then draws, 960 ms in all, about one
        // second at a display's usual frame rate.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(bitmap));
        }
    }
}
