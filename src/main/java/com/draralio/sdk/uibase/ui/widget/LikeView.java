package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * An area that tells a single tap from a double tap (a second tap within the system's double-tap
 * time): a double tap gives onDoubleClick only, a single tap gives onSingleClick once that time has
 * passed.
 */
public class LikeView extends FrameLayout {

    private final GestureDetector mDetector;
    private OnGestureListener mOnGestureListener;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is required, because otherwise the view gets no later events
                // of the gesture and no tap is ever reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The listener is read at each tap, so it may be set or replaced after
                // construction.
                if (mOnGestureListener != null) {
                    mOnGestureListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnGestureListener != null) {
                    mOnGestureListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's answer decides whether this view keeps receiving the rest of the gesture.
        return mDetector.onTouchEvent(event);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        mOnGestureListener = listener;
    }

    public interface OnGestureListener {
        void onSingleClick();

        void onDoubleClick();
    }
}
