/*
 * Lists the available fonts and applies the picked one to both the quote and author text of the
 * host CreateQuoteActivity. The list's adapter belongs to the activity and is shared, not built
 * here. A pick loads the font file from the app's assets, stores its path and list position in the
 * "MP" preferences, and marks that position as the only selected one before redrawing the list.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.fonttabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.adapter.FontTypeAdapter;

public class FontFamilyFragment extends Fragment {

    /**
     * Shows the activity's fontAdapter; this requires the host activity to be a
     * CreateQuoteActivity, or the casts below fail.
     */
    ListView fontList;
    TextView quoteText, quoteByText;

    Typeface typeface;
    ImageView saveButton;
    Toolbar toolbar;

    MediaPlayer player;
    SharedPreferences preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        preferences = getActivity().getSharedPreferences("MP", Context.MODE_PRIVATE);

        View rootView = inflater.inflate(R.layout.layout_font_family_tab,container, false);

        fontList = rootView.findViewById(R.id.lv_font_type);
        quoteText = getActivity().findViewById(R.id.tv_create_quote_text);
        quoteByText = getActivity().findViewById(R.id.tv_create_quote_by);

        toolbar = getActivity().findViewById(R.id.toolbar_create_quote);
        saveButton = toolbar.findViewById(R.id.iv_save_created_quote);

        fontList.setAdapter(((CreateQuoteActivity) getActivity()).fontAdapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);
                // The adapter item's string is the font file name under the assets "fonts/"
                // folder.
                final String font = ((CreateQuoteActivity) getActivity()).fontAdapter.getItem(i).toString();
                AssetManager assets = getActivity().getApplicationContext().getAssets();
                // The same path string is saved under "Fonts" below, so the stored value can be
                // passed to createFromAsset as it is.
                typeface = Typeface.createFromAsset(assets, "fonts/" + font);
                quoteText.setTypeface(typeface);
                quoteByText.setTypeface(typeface);

                // apply() writes the preferences in the background, and FontID keeps the list
                // position next to the path.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MP", Context.MODE_PRIVATE).edit();
                editor.putString("Fonts", "fonts/" + font);
                editor.putInt("FontID", i);
                editor.apply();

                // Clearing before adding keeps exactly one selected position, and
                // notifyDataSetChanged redraws rows so the highlight moves to the new pick.
                FontTypeAdapter.selectedPositions.clear();
                FontTypeAdapter.selectedPositions.add(i);
                ((CreateQuoteActivity) getActivity()).fontAdapter.notifyDataSetChanged();

                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }
        });

        return rootView;
    }

    /**
     * Same sound helper as in the font adjust tab: a fresh player per tap that releases itself
     * when the clip ends, with errors only printed.
     */
    public void playSound(int soundId) {
        player = MediaPlayer.create(getActivity(), soundId);

        try {
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = MediaPlayer.create(getActivity(), soundId);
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
