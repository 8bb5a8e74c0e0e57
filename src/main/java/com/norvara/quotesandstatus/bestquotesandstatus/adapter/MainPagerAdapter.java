package com.norvara.quotesandstatus.bestquotesandstatus.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norvara.quotesandstatus.bestquotesandstatus.fonttabs.FontAdjustFragment;
import com.norvara.quotesandstatus.bestquotesandstatus.fonttabs.FontFamilyFragment;
import com.norvara.quotesandstatus.bestquotesandstatus.fonttabs.FontRotateFragment;
import com.norvara.quotesandstatus.bestquotesandstatus.fonttabs.FontShadowFragment;

/**
 * Maps a page index to a font tab, so the case order in getItem fixes the tab order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {


    int tabCount;

    public MainPagerAdapter(FragmentManager fm, int tabCount, Activity activity) {
        super(fm);
        this.tabCount = tabCount;

    }

    // Number of pages
    @Override
    public int getCount() {
        return tabCount;
    }

    // Fragment shown for the given page
    @Override
    public Fragment getItem(int i) {

        // Only indices 0 to 3 have a page. With tabCount above 4, getItem returns null for the
        // extra pages.
        switch (i) {

            case 0:

                return new FontAdjustFragment();

            case 1:

                return new FontFamilyFragment();


            case 2:

                return new FontShadowFragment();

            case 3:

                return new FontRotateFragment();

            default:

                return null;

        }
    }

}
