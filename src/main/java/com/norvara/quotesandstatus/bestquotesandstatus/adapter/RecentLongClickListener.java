/*
 * Opens a delete confirmation dialog when a recent-quote card is long pressed; "no" only closes
 * it, while "yes" hands off to RecentDeleteConfirmListener, which reads this object's adapter and
 * position.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.norvara.quotesandstatus.bestquotesandstatus.R;

class RecentLongClickListener implements View.OnLongClickListener {

    final RecentQuotesAdapter adapter;
    /**
     * Row index captured when the card was bound.
     */
    final int position;

    RecentLongClickListener(RecentQuotesAdapter adapter,int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        final Dialog dialog = new Dialog(adapter.activity, R.style.MyAlertDialog);
        dialog.setContentView(R.layout.layout_delete_recent_dialog);
        // Back presses and outside taps do not close it, so one of the two buttons must be
        // pressed.
        dialog.setCancelable(false);
        dialog.show();

        Button yesButton = dialog.findViewById(R.id.btn_delete_recent_yes);

        dialog.findViewById(R.id.btn_delete_recent_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new RecentDeleteConfirmListener(this, dialog));

        // Consumed, so the row's tap handler does not run as well.
        return true;
    }
}
