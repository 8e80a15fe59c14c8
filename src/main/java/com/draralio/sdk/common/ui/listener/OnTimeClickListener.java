package com.draralio.sdk.common.ui.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on to onTimeClick only when the last one it passed is at
 * least MIN_CLICK_DELAY_TIME ms ago, so a double tap does not act twice.
 */
public abstract class OnTimeClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starts one delay back, so the very first click always passes.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public final void onClick(View v) {
        // elapsedRealtime is not moved by changes to the wall clock.
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        mLastClickTime = now;
        onTimeClick(v);
    }

    public abstract void onTimeClick(View v);
}
