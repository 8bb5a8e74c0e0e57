/*
 * Home screen that shows quote categories from the bundled database in a two-column grid, together
 * with a navigation drawer, a create-quote link and a new-year card. onCreate inflates the layout,
 * gathers views, copies the database from assets, loads the categories and checks the launch
 * intent for a deep link. onNewIntent repeats that check for intents delivered to a running
 * instance. The drawer's sound switch and category taps share one MediaPlayer for the water sound,
 * which is replaced whenever it is stopped while playing. Drawer choices are routed through
 * onOptionsItemSelected, which closes the drawer after each item it handles.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.ShowQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.CategoriesAdapter;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;
import com.norvara.quotesandstatus.bestquotesandstatus.listener.CategoryClickListener;
import com.norvara.quotesandstatus.bestquotesandstatus.model.CategoryItem;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.AppShareText;

import shared.core.util.AppUtils;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,CategoryClickListener {

     private RecyclerView categoriesView;
    private CardView happyNewYearCard;
    private TextView createQuotesText;
    private DrawerLayout drawerLayout;

    /**
     * Filled from the database in onCreate; onCategoryClick indexes it with the adapter position,
     * so it has to stay the same list the adapter shows.
     */
    private ArrayList<CategoryItem> categories;
    private NavigationView navigationView;
    /**
     * Shared by the sound switch and category taps; outside onDestroy, every release is followed
     * at once by a fresh create.
     */
    private MediaPlayer player;
    /**
     * Lives in the tap_sound drawer item's action view; onCategoryClick reads its state on every
     * tap.
     */
    private Switch switchButton;

    /******Gather ui components**********/
    private void findUiComponents() {
        // Must run after setContentView, because every lookup here searches the inflated layout.
        categoriesView = findViewById(R.id.rvCategories);
        happyNewYearCard = findViewById(R.id.cvHappyNewYear);
        createQuotesText = findViewById(R.id.tvCreateQuotes);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigationView);
        player=MediaPlayer.create(this,R.raw.water);

        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.tap_sound);
        // The item's action view must be a LinearLayout that holds the switch, or this cast
        // throws.
        LinearLayout linearLayout = (LinearLayout) menuItem.getActionView();
        switchButton = linearLayout.findViewById(R.id.switch_Button);
        // The switch is checked before its listener is attached, so startup does not trigger the
        // music or the toast.
        switchButton.setChecked(true);

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    player.start();
                    Toast.makeText(MainActivity.this, "Music On", Toast.LENGTH_SHORT).show();
                }
                else{
                    if (player.isPlaying()) {
                        player.stop();
                        // Only a playing player is stopped and replaced; turning off an idle
                        // player just shows the toast.
                        player.release();
                        // A released player cannot start again, so a fresh one waits for "on".
                        player = MediaPlayer.create(MainActivity.this, R.raw.water);
                    }
                    Toast.makeText(MainActivity.this, "Music Off", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findUiComponents();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Html.fromHtml renders the title in bold black.
            getSupportActionBar().setTitle(Html.fromHtml ("<b><font color=\"#000000\">" + getString(R.string.home_title) + "</font></b>"));
        }
        setupNavigationListener(navigationView);
        createQuotesText.setOnClickListener(this);
        happyNewYearCard.setOnClickListener(this);
         QuotesDatabaseHelper db = new QuotesDatabaseHelper(this);
        // The database is copied from assets before the first query, so getCategoryItems reads the
        // bundled data.
        db.copyDatabaseFromAssets(MainActivity.this);
        categories = db.getCategoryItems();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        CategoriesAdapter adapter = new CategoriesAdapter(this, categories,this);
        categoriesView.setLayoutManager(layoutManager);
        categoriesView.setAdapter(adapter);
        // The deep link is handled last, after the screen and its categories are set up.
        handleDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }
    private void setupNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(navigationMenuItem -> {
            // Drawer items reuse the options-menu handling; returning true shows the item as
            // selected even when onOptionsItemSelected passed it to the superclass.
            onOptionsItemSelected(navigationMenuItem);
            return true;
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's navigation icon toggles the drawer instead of navigating up.
        if (drawerLayout.isDrawerOpen(navigationView))
            drawerLayout.closeDrawer(navigationView);
        else
            drawerLayout.openDrawer(navigationView);
        return super.onSupportNavigateUp();
    }

    private void handleDeepLink(Intent intent) {

        // Only a string extra named deeplink triggers handling; intents without it are ignored.
        String data = intent.getStringExtra("deeplink");
        if (data != null) {
            AppUtils.handleDeepLink(this, data);
        }
    }

    @Override
    public void onCategoryClick(int pos) {

        // If the sound is still playing, a fresh player replaces it so each tap restarts the
        // sound, which plays only while the tap sound is switched on. A sound failure is caught so
        // the category still opens.
        try{
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = MediaPlayer.create(this, R.raw.water);
            }
            if (switchButton.isChecked()) {
                player.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ShowQuotesActivity.class);
        // The category's name and ID travel as the Name and catId extras, taken from the same
        // position the adapter reported.
        intent.putExtra("Name", categories.get(pos).getName());
        intent.putExtra("catId", categories.get(pos).getId());
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // create returns null when the sound cannot be loaded.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(navigationView))
            drawerLayout.closeDrawer(navigationView);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.tvCreateQuotes:
                intent= new Intent(MainActivity.this, CreateQuoteActivity.class);
                startActivity(intent);
                break;
            case R.id.cvHappyNewYear:
                intent= new Intent(MainActivity.this, ShowQuotesActivity.class);
                // This launch of ShowQuotesActivity carries the newYear extra instead of Name and
                // catId.
                intent.putExtra("newYear", "newYear");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items fall through to closeDrawer and return true; unknown IDs go to the
        // superclass and leave the drawer open.
        switch (item.getItemId()) {
            case R.id.moreApps:
                AppUtils.openMoreApps(this, getString(R.string.nirmal_labs));
                break;
            case R.id.rateUs:
                AppUtils.rateApp(this);
                break;
            case R.id.share:
                AppUtils.shareApp(this, getString(R.string.here_you_can_download),getString(R.string.hi));
                break;
            case R.id.aboutUs:
                AppShareText.openUrl(this,"https://about.example/");
                break;
            case R.id.privacypolicy:
                AppShareText.openUrl(this,"https://policy.example/privacy");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        closeDrawer();
        return true;
    }

    /**
     * Does nothing when the drawer is already closed.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(navigationView))
            drawerLayout.closeDrawer(navigationView);
    }

}
