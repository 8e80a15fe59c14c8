/*
 * Full-area state view. show(type) sets the spinner and the message, and show(DISMISS) is routed
 * to dismiss, which hides the view. A tap calls the OnRetryListener only while NONET or FREQUENTLY
 * is shown; in the other states taps do nothing.
 */
package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralio.sdk.ui.R;

/**
 * Full-area state of a list: loading, no network or too frequent refresh (a tap retries), or
 * dismissed. It shows loading until told otherwise.
 */
public class LoadingView extends FrameLayout {

    private ProgressBar mProgress;
    private TextView mText;
    private Type mType;
    private OnRetryListener mOnRetryListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.yl_ub_loading_view, this, true);
        mProgress = findViewById(R.id.yl_ub_loading_progress);
        mText = findViewById(R.id.yl_ub_loading_text);
        // The listener is set on the whole view, which makes it clickable. While it is visible it
        // takes taps over its area, even during LOADING, when a tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mType == Type.NONET || mType == Type.FREQUENTLY) && mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
            }
        });
        show();
    }

    public void show() {
        show(Type.LOADING);
    }

    public void show(Type type) {
        // DISMISS returns here, so the switch below never sees it.
        if (type == Type.DISMISS) {
            dismiss();
            return;
        }
        mType = type;
        setVisibility(VISIBLE);
        // The spinner shows only for LOADING; NONET and FREQUENTLY show their text alone.
        mProgress.setVisibility(type == Type.LOADING ? VISIBLE : GONE);
        switch (type) {
            case LOADING:
                mText.setText(R.string.yl_ub_loading);
                break;
            case NONET:
                mText.setText(R.string.yl_ub_no_net_retry);
                break;
            case FREQUENTLY:
                mText.setText(R.string.yl_ub_frequently);
                break;
        }
    }

    public void dismiss() {
        // The type becomes DISMISS rather than null, so taps no longer retry and the switch never
        // sees a null type.
        mType = Type.DISMISS;
        setVisibility(GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public enum Type {
        NONET, FREQUENTLY, LOADING, DISMISS
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
