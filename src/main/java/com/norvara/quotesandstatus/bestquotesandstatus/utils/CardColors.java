/*
 * Parses five hex colour strings once, when the class loads, into a fixed-size list whose entries
 * can be replaced but never added or removed.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.utils;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Background colours that the category cards cycle through.
 */
public class CardColors {

    public static final List<Integer> colors = Arrays.asList(
            Color.parseColor("#FFCDD2"), Color.parseColor("#C8E6C9"), Color.parseColor("#BBDEFB"),
            Color.parseColor("#FFF9C4"), Color.parseColor("#E1BEE7"));
}
