/*
 * Turns a press into repeated clicks. onTouch clicks at ACTION_DOWN and posts the repeat runnable,
 * which reposts itself before every click until ACTION_UP or ACTION_CANCEL removes it. The
 * runnable clicks touchedView, the view of the latest down.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when the view is pressed, again after initialInterval ms and then every
 * normalInterval ms while it stays pressed.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    /**
     * Made with no looper argument, so it binds to the constructing thread's looper; build the
     * listener on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing a pending repeat first keeps a second down from starting a second chain
                // of clicks.
                handler.removeCallbacks(repeat);
                touchedView = view;
                view.setPressed(true);
                handler.postDelayed(repeat, initialInterval);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                return true;
            default:
                return false;
        }
    }
}
