/*
 * Shows a full-width dialog anchored to the bottom of the screen, whose tab strip and pager switch
 * between the font-editing pages supplied by MainPagerAdapter. onCreate applies the dialog theme.
 * onCreateView sizes the window, builds the tabs and links pager and tabs in both directions.
 * Selected tab icons are tinted black and deselected ones grey. Page changes play a tap sound
 * through playSound unless the IsSound preference in the MP file is false. playSound builds a
 * fresh MediaPlayer on each call and lets that player's completion listener free it.
 */
package com.norvara.quotesandstatus.bestquotesandstatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.MainPagerAdapter;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.NonSwipeableViewPager;

public class FontStyleDialogFragment extends DialogFragment {

    TabLayout tabLayout;
    NonSwipeableViewPager viewPager;
    /**
     * Holds the player from the latest playSound call; each earlier player is freed by its own
     * completion listener.
     */
    MediaPlayer mediaPlayer;
    SharedPreferences preferences;
    /**
     * Each call creates its own player, so rapid page changes can overlap several short sounds.
     */
    public void playSound(int raw){
        // create returns null when the resource can't be loaded; the next call then throws, and
        // the catch below only prints the trace, so no sound plays.
        mediaPlayer = MediaPlayer.create(getActivity(), raw);
        try{
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(getActivity(), raw);
            }
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing the player passed to the callback frees the finished player even
                    // when the field already points at a newer one.
                    mp.release();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in onCreateView.
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // IsSound counts as true when it is missing, so the tap sound is on by default.
        preferences = getActivity().getSharedPreferences("MP", Context.MODE_PRIVATE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the theme's window settings, and only the width and
        // height change: full screen width, with height fitted to the content.
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.requireDialog().getWindow().setAttributes(params);
        Window window = this.requireDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        // requestFeature must come before the dialog's content is set, which happens after
        // onCreateView returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        this.requireDialog().setCancelable(true);
        this.requireDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.tab_layout_font_styles, container, true);
        tabLayout = view.findViewById(R.id.tab_font_style);
        viewPager = view.findViewById(R.id.vp_font_style_tabs);

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Style");
        tab.setIcon(R.drawable.ic_font_size);
        tabLayout.addTab(tab);

         tab = tabLayout.newTab();
        tab.setText("Family");
        tab.setIcon(R.drawable.ic_font_type);
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Shadow");
        tab.setIcon(R.drawable.ic_shadow);
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Rotate");
        tab.setIcon(R.drawable.ic_rotate_tab);
        tabLayout.addTab(tab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count read here is 4, taken before setupWithViewPager, so the adapter is built
        // for four pages.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager removes the tabs built above and recreates them from the adapter,
        // which is why the icons are set again at the end.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The sound plays only when the preference is true or absent.
                if (preferences.getBoolean("IsSound",true)) {
                    playSound(R.raw.button_tap);
                }
                // Selecting the matching tab keeps the strip in step when the page changes; the
                // tab listener's setCurrentItem then targets the page already shown, so no further
                // page change follows.
                viewPager.setCurrentItem(position, true);
                tabLayout.getTabAt(position).select();
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Grey marks the tab that lost selection, and onTabSelected sets black, so after
                // the first switch exactly one tab is black.
                tab.getIcon().setColorFilter(Color.parseColor("#AAAAAA"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab drives the pager, which in turn fires onPageSelected and its tap
                // sound.
                viewPager.setCurrentItem(tab.getPosition(), true);
                tab.getIcon().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
            }
        });
        // Tab 0 starts selected, so only its icon is tinted black now; the other icons stay
        // untinted until they have been selected and then left once.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_font_adjust);
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_font_type);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_shadow);
        TabLayout.Tab rotateTab = tabLayout.getTabAt(3);
        rotateTab.setIcon(R.drawable.ic_rotate_tab);
        rotateTab.setTag("TabColor");
        return view;
    }
}
