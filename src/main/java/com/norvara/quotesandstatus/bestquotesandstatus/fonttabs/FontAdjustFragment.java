/*
 * Holds the controls that resize, align and space the quote and author text and resize the frame
 * that holds them. The views being edited live in the host activity's layout, not in this
 * fragment, so they are looked up through getActivity(). Every control works the same way: it
 * optionally plays a tap sound, changes a static value on CreateQuoteActivity, applies that value
 * to the views, then sets hasEdits and swaps the toolbar save icon. The static values are how
 * other parts of the activity see these edits.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.fonttabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norvara.quotesandstatus.bestquotesandstatus.R;
import com.norvara.quotesandstatus.bestquotesandstatus.activity.CreateQuoteActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.utils.RepeatTouchListener;

public class FontAdjustFragment extends Fragment {

    /**
     * Controls from this fragment's own inflated layout; each gets exactly one listener in
     * onCreateView.
     */
    ImageView increaseButton, decreaseButton,
            leftAlignButton, centerAlignButton, rightAlignButton,
            increaseSpacingButton, decreaseSpacingButton,
            sectionIncreaseButton, sectionDecreaseButton;
    /**
     * These belong to the host activity's layout, so that layout must already hold these ids when
     * onCreateView runs.
     */
    TextView quoteText, quoteByText;
    Toolbar toolbar;
    ImageView saveButton;
    /**
     * Only the most recently created player is kept here; earlier ones release themselves when
     * they finish.
     */
    MediaPlayer player;
    /**
     * Shared by every handler to read the "IsSound" switch, which defaults to true when it has
     * never been stored.
     */
    SharedPreferences preferences;
    LinearLayout quoteFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        preferences = getActivity().getSharedPreferences("MP", Context.MODE_PRIVATE);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.layout_font_adjust_tab,container, false);

        increaseButton = rootView.findViewById(R.id.iv_font_adjust_increase);
        decreaseButton = rootView.findViewById(R.id.iv_font_adjust_decrease);
        leftAlignButton = rootView.findViewById(R.id.iv_font_adjust_left_align);
        centerAlignButton = rootView.findViewById(R.id.iv_font_adjust_center_align);
        rightAlignButton = rootView.findViewById(R.id.iv_font_adjust_right_align);
        increaseSpacingButton = rootView.findViewById(R.id.iv_font_adjust_increase_spacing);
        sectionIncreaseButton = rootView.findViewById(R.id.iv_font_adjust_section_increase);
        decreaseSpacingButton = rootView.findViewById(R.id.iv_font_adjust_decrease_spacing);
        sectionDecreaseButton = rootView.findViewById(R.id.iv_font_adjust_section_decrease);

        // The save icon is found inside the activity's toolbar, so a missing toolbar would fail on
        // the next line.
        toolbar = getActivity().findViewById(R.id.toolbar_create_quote);
        saveButton = toolbar.findViewById(R.id.iv_save_created_quote);
        quoteFrame = getActivity().findViewById(R.id.ll_quote_frame);
        quoteText = getActivity().findViewById(R.id.tv_create_quote_text);
        quoteByText = getActivity().findViewById(R.id.tv_create_quote_by);

        // Driven through RepeatTouchListener rather than a plain click listener; the step below
        // runs each time that listener calls onClick.
        increaseButton.setOnTouchListener(new RepeatTouchListener(100, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);
                // Quote and author sizes move together by one, so their gap stays fixed, for
                // example 40 and 20 become 41 and 21.
                CreateQuoteActivity.quoteTextSize = CreateQuoteActivity.quoteTextSize + 1;
                CreateQuoteActivity.authorTextSize = CreateQuoteActivity.authorTextSize + 1;
                // The stored sizes are pixel counts, which is why the unit is COMPLEX_UNIT_PX
                // rather than sp.
                quoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CreateQuoteActivity.quoteTextSize);
                quoteByText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CreateQuoteActivity.authorTextSize);
                // Marks the quote as changed and shows the download icon so the user sees there is
                // something to save.
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }
        }));


        decreaseButton.setOnTouchListener(new RepeatTouchListener(100, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floor is checked on the author size, which is the one this code keeps
                // smaller; at 4 one step goes to 3 and then the button stops working.
                if (CreateQuoteActivity.authorTextSize > 3) {
                    if (preferences.getBoolean("IsSound", true))
                        playSound(R.raw.button_tap);
                    CreateQuoteActivity.quoteTextSize = CreateQuoteActivity.quoteTextSize - 1;
                    CreateQuoteActivity.authorTextSize = CreateQuoteActivity.authorTextSize - 1;
                    quoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CreateQuoteActivity.quoteTextSize);
                    quoteByText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CreateQuoteActivity.authorTextSize);
                    CreateQuoteActivity.hasEdits = true;
                    saveButton.setImageResource(R.drawable.ic_file_download);
                }

            }
        }));

        // Alignment is applied at two levels: where each view sits inside its LinearLayout parent
        // and how its text lines sit inside the view.
        leftAlignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);

                // Wrap-content params let the layout gravity move the whole view, and one params
                // instance is shared by both views.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.LEFT;

                quoteText.setLayoutParams(lParams);
                quoteByText.setLayoutParams(lParams);

                quoteText.setGravity(Gravity.LEFT);
                quoteByText.setGravity(Gravity.LEFT);

                // A 30 pixel top padding keeps the author line apart from the quote; each
                // alignment handler sets the same value.
                quoteByText.setPadding(0, 30, 0, 0);

                // The stored gravity is reapplied to quoteFrame by the section buttons whenever
                // they rebuild its layout params.
                CreateQuoteActivity.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }
        });

        // Same steps as left align, with CENTER for both layout and text gravity.
        centerAlignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.CENTER;
                quoteText.setLayoutParams(lParams);
                quoteByText.setLayoutParams(lParams);

                quoteText.setGravity(Gravity.CENTER);
                quoteByText.setGravity(Gravity.CENTER);

                // Plain CENTER already includes vertical centering, so unlike left and right it
                // needs no CENTER_VERTICAL.
                CreateQuoteActivity.textGravity = Gravity.CENTER;

                quoteByText.setPadding(0, 30, 0, 0);

                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }
        });

        // Same steps as left align, mirrored to the right edge.
        rightAlignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.RIGHT;
                quoteText.setLayoutParams(lParams);
                quoteByText.setLayoutParams(lParams);

                quoteText.setGravity(Gravity.RIGHT);
                quoteByText.setGravity(Gravity.RIGHT);

                quoteByText.setPadding(0, 30, 0, 0);

                CreateQuoteActivity.textGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }
        });

        // Each call adds one pixel of extra spacing; only the quote text gets it, not the author
        // line.
        increaseSpacingButton.setOnTouchListener(new RepeatTouchListener(100, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences.getBoolean("IsSound", true))
                    playSound(R.raw.button_tap);

                // The extra line spacing is in pixels, with a multiplier of 1.
                CreateQuoteActivity.lineSpacingExtra++;
                quoteText.setLineSpacing(CreateQuoteActivity.lineSpacingExtra, 1f);
                CreateQuoteActivity.hasEdits = true;
                saveButton.setImageResource(R.drawable.ic_file_download);
            }
        }));

        decreaseSpacingButton.setOnTouchListener(new RepeatTouchListener(100, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check comes before the decrement, so from 0 one more step is taken and the
                // value ends at -1.
                if (CreateQuoteActivity.lineSpacingExtra >= 0) {
                    if (preferences.getBoolean("IsSound", true))
                        playSound(R.raw.button_tap);

                    CreateQuoteActivity.lineSpacingExtra--;
                    quoteText.setLineSpacing(CreateQuoteActivity.lineSpacingExtra, 1f);
                    CreateQuoteActivity.hasEdits = true;
                    saveButton.setImageResource(R.drawable.ic_file_download);
                }
            }
        }));

        sectionIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Width grows two pixels at a time only while it is below the image width, for
                // example 99 against 100 becomes 101 and then stops.
                if (CreateQuoteActivity.lastMeasuredWidth < CreateQuoteActivity.imageViewWidth) {
                    if (preferences.getBoolean("IsSound", true))
                        playSound(R.raw.button_tap);

                    CreateQuoteActivity.lastMeasuredWidth = CreateQuoteActivity.lastMeasuredWidth + 2;
                    // quoteFrame's parent must be a RelativeLayout for these params. Only the width
                    // changes, and the height stays at lastMeasuredHeight.
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(CreateQuoteActivity.lastMeasuredWidth, CreateQuoteActivity.lastMeasuredHeight);
                    // Keeps the frame centred in its parent as its width changes.
                    lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    quoteFrame.setLayoutParams(lParams);
                    // The frame's gravity is reapplied from the last alignment choice so the text
                    // keeps its position inside the new bounds.
                    quoteFrame.setGravity(CreateQuoteActivity.textGravity);
                    // Briefly tint the frame to show its new bounds
                    quoteFrame.setBackgroundColor(0x33000000);
                    // A Handler built with no arguments uses the looper of the current thread,
                    // here the UI thread, so the tint is cleared on that thread after 100 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quoteFrame.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }, 100);
                    CreateQuoteActivity.hasEdits = true;
                    saveButton.setImageResource(R.drawable.ic_file_download);
                }
            }
        });

        sectionDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shrinks by two pixels while the width is above 29, so 30 ends at 28 and 31 ends
                // at 29.
                if (CreateQuoteActivity.lastMeasuredWidth > 29) {
                    if (preferences.getBoolean("IsSound", true))
                        playSound(R.raw.button_tap);

                    CreateQuoteActivity.lastMeasuredWidth = CreateQuoteActivity.lastMeasuredWidth - 2;

                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(CreateQuoteActivity.lastMeasuredWidth, CreateQuoteActivity.lastMeasuredHeight);
                    lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    quoteFrame.setLayoutParams(lParams);
                    quoteFrame.setGravity(CreateQuoteActivity.textGravity);
                    // Briefly tint the frame to show its new bounds
                    quoteFrame.setBackgroundColor(0x33000000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quoteFrame.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }, 100);
                    CreateQuoteActivity.hasEdits = true;
                    saveButton.setImageResource(R.drawable.ic_file_download);
                }
            }
        });

        return rootView;
    }

    /**
     * Plays one sound clip and leaves its cleanup to the completion callback, so repeated taps can
     * overlap clips.
     */
    public void playSound(int soundId) {
        // A new player is created for every call and stored in the field, replacing the previous
        // reference.
        player = MediaPlayer.create(getActivity(), soundId);

        try {
            // The just-created player has not been started yet, so this branch only runs if create
            // hands back one that is already playing.
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = MediaPlayer.create(getActivity(), soundId);
            }
            player.start();
            // Releasing on completion frees each player's resources once its clip ends.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
        } catch (Exception e) {
            // Any playback failure is only printed, so the calling handler still goes on to apply
            // its edit.
            e.printStackTrace();
        }
    }
}
