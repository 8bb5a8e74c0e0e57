/*
 * Shows recent quotes with their authors as cards. A tap optionally plays a click sound,
 * broadcasts the quote, its author and the source tag "Recent" under quoteBroadcastAction, and
 * then leaves the screen. A long press starts the delete flow in RecentLongClickListener. The
 * activity and quotes fields are package-private because that listener and
 * RecentDeleteConfirmListener read them directly.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.model.RecentQuote;

import java.util.ArrayList;

public class RecentQuotesAdapter extends RecyclerView.Adapter<RecentQuotesAdapter.RecentQuoteViewHolder> {

    Activity activity;
    ArrayList<RecentQuote> quotes;
    int layoutId;
    SharedPreferences preferences;
    /**
     * Receivers must register for exactly this action string to get the chosen quote.
     */
    String quoteBroadcastAction = "com.nirmalsports.quotesandstatus.bestquotesandstatus.SampleQuotesActivity";
    MediaPlayer player;

    public RecentQuotesAdapter(ArrayList<RecentQuote> quotes, int layoutId, Activity activity) {

        this.quotes = quotes;
        this.layoutId = layoutId;
        this.activity = activity;
        // The "MP" preferences are read on each tap, so a change to "IsSound" applies without
        // rebuilding the adapter.
        preferences = activity.getSharedPreferences("MP", Context.MODE_PRIVATE);
    }


    @Override
    public int getItemCount() {
        return quotes.size();
    }


    @Override
    public void onBindViewHolder(RecentQuoteViewHolder holder, final int position) {


        holder.quoteText.setText("" + quotes.get(position).getQuote().trim());
        // An empty author shows nothing and any other gets a "- " prefix, e.g. "Rumi" becomes "-
        // Rumi"; the check is on the untrimmed author, so one of only spaces shows as "- ".
        holder.quoteBy.setText((quotes.get(position).getAuthor().equalsIgnoreCase("") ? "" : "- ") + quotes.get(position).getAuthor().trim());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sound is on unless "IsSound" was stored as false.
                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);
                // Hands the chosen quote back to the editing screen
                Intent intent = new Intent(quoteBroadcastAction);
                intent.putExtra("SampleQuote", quotes.get(position).getQuote());
                intent.putExtra("SampleQuoteBy", quotes.get(position).getAuthor());
                intent.putExtra("isFrom", "Recent");
                activity.sendBroadcast(intent);
                // Closes this screen once the quote has been sent.
                activity.onBackPressed();
            }
        });

        // A fresh listener per bind carries the current position into the delete dialog.
        holder.card.setOnLongClickListener(new RecentLongClickListener(this, position));
    }

    @Override
    public RecentQuoteViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(layoutId, parent, false);
        return new RecentQuoteViewHolder(view);
    }

    public class RecentQuoteViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        TextView quoteText, quoteBy;

        public RecentQuoteViewHolder(View view) {
            super(view);

            quoteText = view.findViewById(R.id.tv_recent_quote_text);

            quoteBy = view.findViewById(R.id.tv_recent_quote_by);

            card = view.findViewById(R.id.cv_recent_quote);

        }
    }

    /**
     * Each call builds a new player for the raw resource, starts it and releases it when playback
     * ends, and the field keeps only the latest one. Any exception, including the
     * NullPointerException when MediaPlayer.create returns null, is printed and swallowed, so a
     * sound failure does not stop the tap's broadcast.
     */
    public void playSound(int id) {

        player = MediaPlayer.create(activity, id);

        try {

            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = MediaPlayer.create(activity, id);
            }

            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    mediaPlayer.release();
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


}
