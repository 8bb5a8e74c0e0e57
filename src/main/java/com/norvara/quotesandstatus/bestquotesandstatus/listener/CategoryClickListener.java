package com.norvara.quotesandstatus.bestquotesandstatus.listener;

/**
 * Told the adapter position of a tapped category card.
 */
public interface CategoryClickListener {
    void onCategoryClick(int pos);
}
