/*
 * Sets the drop shadow on the quote and author text from three seek bars: horizontal offset,
 * vertical offset and blur. The current settings are kept in public static fields so they survive
 * the fragment being rebuilt and can be read elsewhere. Each bar changes only its own part of the
 * shadow and takes the other two parts from those fields, so the bars combine instead of
 * overwriting each other. The shadow colour comes from CreateQuoteActivity.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.fonttabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;

public class FontShadowFragment extends Fragment {

    TextView quoteText, quoteByText;
    SeekBar upDownSeekBar, leftRightSeekBar, blurSeekBar;

    /**
     * A progress of 11 means no offset, so these defaults match the zero offsets below and a blur
     * of 2.
     */
    public static int upDownProgress = 11, leftRightProgress = 11, blurRadius = 2;
    /**
     * Pixel offsets last applied, derived from the progress values as progress minus 11.
     */
    public static int shadowOffsetX = 0, shadowOffsetY = 0;
    Toolbar toolbar;
    ImageView saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.layout_font_shadow_tab,container, false);

        upDownSeekBar = rootView.findViewById(R.id.sb_up_down_shadow);
        leftRightSeekBar = rootView.findViewById(R.id.sb_left_right_shadow);
        blurSeekBar = rootView.findViewById(R.id.sb_blur_shadow);

        toolbar = getActivity().findViewById(R.id.toolbar_create_quote);
        saveButton = toolbar.findViewById(R.id.iv_save_created_quote);

        quoteText = getActivity().findViewById(R.id.tv_create_quote_text);
        quoteByText = getActivity().findViewById(R.id.tv_create_quote_by);

        // Progress is restored before any listener is attached, so restoring neither reapplies the
        // shadow nor marks the quote as edited.
        upDownSeekBar.setProgress(upDownProgress);
        leftRightSeekBar.setProgress(leftRightProgress);
        blurSeekBar.setProgress(blurRadius);

        // Progress 11 is the neutral position; values below or above it shift the shadow
        leftRightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Set on every progress change, including ones not made by the user's touch.
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);

                // Progress maps to the offset i - 11 on both sides, so 5 gives -6 and 12 gives 1.
                // The stored Y offset and blur are reused, so only X changes.
                if (i > 11) {
                    quoteText.setShadowLayer(blurRadius, i - 11, shadowOffsetY, CreateQuoteActivity.shadowColor);
                    quoteByText.setShadowLayer(blurRadius, i - 11, shadowOffsetY, CreateQuoteActivity.shadowColor);
                    leftRightProgress = i;

                    // The offset is stored so the vertical and blur bars reuse this horizontal
                    // offset.
                    shadowOffsetX = i - 11;
                } else if (i == 11) {
                    quoteText.setShadowLayer(blurRadius, 0, shadowOffsetY, CreateQuoteActivity.shadowColor);
                    quoteByText.setShadowLayer(blurRadius, 0, shadowOffsetY, CreateQuoteActivity.shadowColor);
                    leftRightProgress = 11;

                    shadowOffsetX = 0;

                } else if (i < 11) {
                    quoteText.setShadowLayer(blurRadius, i - 11, shadowOffsetY, CreateQuoteActivity.shadowColor);
                    quoteByText.setShadowLayer(blurRadius, i - 11, shadowOffsetY, CreateQuoteActivity.shadowColor);
                    leftRightProgress = i;

                    shadowOffsetX = i - 11;

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Mirrors the left-right bar for the Y offset: progress 3 gives -8 and 20 gives 9, and the
        // stored X offset is kept.
        upDownSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);

                // All three branches reduce to i - 11, so the middle one gives the same 0 the
                // other formula would.
                if (i > 11) {
                    quoteText.setShadowLayer(blurRadius, shadowOffsetX, i - 11, CreateQuoteActivity.shadowColor);
                    quoteByText.setShadowLayer(blurRadius, shadowOffsetX, i - 11, CreateQuoteActivity.shadowColor);
                    upDownProgress = i;

                    shadowOffsetY = i - 11;
                } else if (i == 11) {

                    quoteText.setShadowLayer(blurRadius, shadowOffsetX, 0, CreateQuoteActivity.shadowColor);
                    quoteByText.setShadowLayer(blurRadius, shadowOffsetX, 0, CreateQuoteActivity.shadowColor);
                    upDownProgress = 11;

                    shadowOffsetY = 0;

                } else if (i < 11) {
                    quoteText.setShadowLayer(blurRadius, shadowOffsetX, i - 11, CreateQuoteActivity.shadowColor);
                    quoteByText.setShadowLayer(blurRadius, shadowOffsetX, i - 11, CreateQuoteActivity.shadowColor);
                    upDownProgress = i;

                    shadowOffsetY = i - 11;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Blur uses the progress value directly as the radius, with both stored offsets kept.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
                quoteText.setShadowLayer(i, shadowOffsetX, shadowOffsetY, CreateQuoteActivity.shadowColor);
                quoteByText.setShadowLayer(i, shadowOffsetX, shadowOffsetY, CreateQuoteActivity.shadowColor);
                // Stored after applying so the offset bars use this radius on their next change.
                blurRadius = i;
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
