package com.norvara.quotesandstatus.bestquotesandstatus.fonttabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;

/**
 * The Rotate tab: its seek bar turns the quote text block. The angle lives in a static field, like
 * the shadow tab's values, so the bar reopens where it was left.
 */
public class FontRotateFragment extends Fragment {

    /**
     * Degrees, 0 to 360.
     */
    public static int rotation = 0;

    SeekBar rotateSeekBar;
    LinearLayout quoteFrame;
    Toolbar toolbar;
    ImageView saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_rotate_tab, container, false);

        rotateSeekBar = rootView.findViewById(R.id.sb_rotate);
        quoteFrame = getActivity().findViewById(R.id.ll_quote_frame);
        toolbar = getActivity().findViewById(R.id.toolbar_create_quote);
        saveButton = toolbar.findViewById(R.id.iv_save_created_quote);

        // Restored before the listener is attached, so reopening does not mark the quote as edited.
        rotateSeekBar.setProgress(rotation);
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                quoteFrame.setRotation(i);
                rotation = i;
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rootView;
    }
}
