/*
 * Runs when the user confirms deleting a recent quote. It closes the dialog, deletes the row's
 * quote from the database by id, then asks RecentQuotesActivity to drop that position, reading
 * adapter and position through the RecentLongClickListener that opened the dialog.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.adapter;

import android.app.Dialog;
import android.view.View;

import com.norvara.quotesandstatus.bestquotesandstatus.activity.RecentQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.database.QuotesDatabaseHelper;

class RecentDeleteConfirmListener implements View.OnClickListener {

    final RecentLongClickListener longClickListener;
    final Dialog dialog;

    RecentDeleteConfirmListener(RecentLongClickListener longClickListener, Dialog dialog) {
        this.longClickListener = longClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        dialog.dismiss();
        QuotesDatabaseHelper databaseHelper = new QuotesDatabaseHelper(longClickListener.adapter.activity);
        // The adapter's activity must be a RecentQuotesActivity, or the cast on the next line
        // throws ClassCastException.
        databaseHelper.deleteRecentQuote(longClickListener.adapter.quotes.get(longClickListener.position).getId());
        ((RecentQuotesActivity) longClickListener.adapter.activity).removeQuoteAt(longClickListener.position);
    }
}
