/*
 * Turns touches on the gesture layout into player messages. The touch listener feeds every event
 * to a GestureDetector. A confirmed single tap sends MSG_CLICK, and each horizontal scroll
 * recomputes mSeekTarget, which is sent as MSG_SEEK when the finger lifts and then cleared.
 */
package com.draralio.sdk.player.views;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.message.IMessageController;

/**
 * 播放器View手势: over the whole picture, a tap shows or hides the controls and a horizontal drag
 * across the width seeks through the whole video.
 */
public class PlayGestureView extends AbstractPlayView {

    /**
     * ALL enables taps and seeking; NONE still swallows touches but sends no message.
     */
    public enum SupportGesture {
        ALL, NONE
    }

    private SupportGesture mSupportGesture = SupportGesture.ALL;
    private boolean mTouchEnable = true;
    private GestureDetector mDetector;
    // where a drag will seek to, -1 while not dragging
    private long mSeekTarget = -1;

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_gesture, parent);
        final View view = parent.findViewById(R.id.player_gesture_ctrl_layout);
        mDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the press so the detector goes on to track the gesture that follows.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSupportGesture == SupportGesture.ALL) {
                    sendMessage(IMessageController.MSG_CLICK);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No seek without a start event, a known duration and a laid-out view; the width
                // check also keeps the division below from dividing by zero.
                if (mSupportGesture != SupportGesture.ALL || e1 == null || mPlayData == null
                        || mPlayData.getDuration() <= 0 || view.getWidth() == 0) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A mostly vertical drag is left alone.
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) return false;
                long duration = mPlayData.getDuration();
                // Measured from the down event rather than summed from distanceX, so the latest
                // move decides. Example: width 1000, duration 60000 and position 10000 with dx 250
                // give 10000 + 15000 = 25000; dx -500 gives -20000, which is clamped to 0.
                long target = mPlayData.getCurrentPos() + (long) (dx / view.getWidth() * duration);
                mSeekTarget = Math.max(0, Math.min(duration, target));
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // not touchable: touches go to the views below
                if (!mTouchEnable) return false;
                // Every event, UP included, goes to the detector, which needs the UP to confirm a
                // single tap.
                mDetector.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP && mSeekTarget >= 0) {
                    // The long is boxed to a Long, the payload MSG_SEEK expects; a tap never sets
                    // a target, so it sends no seek.
                    sendMessage(IMessageController.MSG_SEEK, mSeekTarget);
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // CANCEL clears the target without seeking, so an interrupted drag does
                    // nothing.
                    mSeekTarget = -1;
                }
                // Consumed even when gestures are set to NONE.
                return true;
            }
        });
        return view;
    }

    public void setSupportGesture(SupportGesture supportGesture) {
        mSupportGesture = supportGesture;
    }

    public void setTouchEable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }

    @Override
    public void reset() {
        // Drops a drag in progress so the next finger lift sends no stale seek.
        mSeekTarget = -1;
    }
}
