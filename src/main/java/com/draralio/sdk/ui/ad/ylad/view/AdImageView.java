/*
 * An AppCompatImageView that captures the screen and view coordinates and the wall-clock time of
 * each primary touch down and up. It hands them out with its size through AdContainerView. The
 * fields are set only in dispatchTouchEvent, so after a gesture they describe that gesture until
 * another begins.
 */
package com.draralio.sdk.ui.ad.ylad.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdImageView extends AppCompatImageView implements AdContainerView {

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Set on ACTION_DOWN; they read 0 until the view is first touched.
     */
    float dScreenX;
    float dScreenY;
    float dViewX;
    float dViewY;

    float uScreenX;
    float uScreenY;
    float uViewX;
    float uViewY;

    long downTime;
    long upTime;

    // Records the positions and times of the touch down and touch up events
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() is compared unmasked, so only the first pointer's down and the last
        // pointer's up match; secondary pointer events are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dScreenX = ev.getRawX();
                dScreenY = ev.getRawY();
                dViewX = ev.getX();
                dViewY = ev.getY();
                // Times come from System.currentTimeMillis, so upTime minus downTime gives the
                // press length. For example, 1000 to 1120 is 120 ms, unless ACTION_CANCEL left
                // upTime from an earlier gesture.
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                uScreenX = ev.getRawX();
                uScreenY = ev.getRawY();
                uViewX = ev.getX();
                uViewY = ev.getY();
                upTime = System.currentTimeMillis();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public float getDScreenX() {
        return dScreenX;
    }

    @Override
    public float getDScreenY() {
        return dScreenY;
    }

    @Override
    public float getDViewX() {
        return dViewX;
    }

    @Override
    public float getDViewY() {
        return dViewY;
    }

    @Override
    public float getUScreenX() {
        return uScreenX;
    }

    @Override
    public float getUScreenY() {
        return uScreenY;
    }

    @Override
    public float getUViewX() {
        return uViewX;
    }

    @Override
    public float getUViewY() {
        return uViewY;
    }

    @Override
    public long getDownTime() {
        return downTime;
    }

    @Override
    public long getUpTime() {
        return upTime;
    }

    @Override
    public int getAdHeight() {
        // Reads the live height, which is 0 before layout.
        return AdImageView.this.getHeight();
    }

    @Override
    public int getAdWith() {
        return AdImageView.this.getWidth();
    }
}
