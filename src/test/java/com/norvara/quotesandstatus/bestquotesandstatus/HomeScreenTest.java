package com.norvara.quotesandstatus.bestquotesandstatus;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsTitleAndTheDatabaseCategoriesInTableOrder() {
        MainActivity activity = App.launch();

        assertEquals("Best Quotes & Status", activity.getSupportActionBar().getTitle().toString());
        RecyclerView grid = activity.findViewById(R.id.rvCategories);
        assertEquals(5, grid.getAdapter().getItemCount());
        String[] expected = {"Motivation", "Love", "Friendship", "Life"};
        for (int i = 0; i < expected.length; i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tvCategory);
            assertEquals(expected[i], name.getText().toString());
        }
    }
}
