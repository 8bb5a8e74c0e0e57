/*
 * Shows sample quotes as cards. A tap optionally plays a click sound, broadcasts the quote under
 * quoteBroadcastAction with an empty author and the source tag "Sample", then leaves the screen.
 * It uses the same action string and "MP"/"IsSound" preference as the recent-quotes list, so a
 * receiver registered for that action gets both kinds and can tell them apart by "isFrom".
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
import com.norvara.quotesandstatus.bestquotesandstatus.model.SampleQuote;

import java.util.ArrayList;

public class SampleQuotesAdapter extends RecyclerView.Adapter<SampleQuotesAdapter.SampleQuoteViewHolder> {

    Activity activity;
    ArrayList<SampleQuote> quotes;
    int layoutId;
    SharedPreferences preferences;
    /**
     * Must match the action the receiving screen registers for.
     */
    String quoteBroadcastAction = "com.nirmalsports.quotesandstatus.bestquotesandstatus.SampleQuotesActivity";
    MediaPlayer player;

    public SampleQuotesAdapter(ArrayList<SampleQuote> quotes, int layoutId, Activity activity) {

        this.quotes = quotes;
        this.layoutId = layoutId;
        this.activity = activity;
        // Read on each tap, so toggling sound needs no rebuild.
        preferences = activity.getSharedPreferences("MP", Context.MODE_PRIVATE);
    }


    @Override
    public int getItemCount() {
        return quotes.size();
    }


    @Override
    public void onBindViewHolder(SampleQuoteViewHolder holder, final int position) {


        // Leading and trailing spaces are trimmed for display only; the broadcast sends the
        // untrimmed quote.
        holder.quoteText.setText("" + quotes.get(position).getQuote().trim());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);

                // Hands the chosen quote back to the editing screen
                Intent intent = new Intent(quoteBroadcastAction);
                intent.putExtra("SampleQuote", quotes.get(position).getQuote());
                // Sample quotes carry no author, so the receiver gets an empty string rather than
                // a missing extra.
                intent.putExtra("SampleQuoteBy", "");
                intent.putExtra("isFrom", "Sample");
                activity.sendBroadcast(intent);
                // Closes this screen right after the quote is sent.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public SampleQuoteViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(layoutId, parent, false);
        return new SampleQuoteViewHolder(view);
    }

    public class SampleQuoteViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        TextView quoteText;


        public SampleQuoteViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.cv_sample_quotes);
            quoteText = view.findViewById(R.id.tv_sample_quotes);

        }
    }

    /**
     * Builds a new player per call, starts it and releases it on completion; exceptions, including
     * a NullPointerException when MediaPlayer.create returns null, are printed so the tap still
     * broadcasts.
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

                    // Frees the player's native resources once the sound has finished.
                    mediaPlayer.release();
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


}
