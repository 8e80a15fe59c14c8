/*
 * Footer with a content area that holds a progress bar and a text. show sets the type, the spinner
 * and the message, and dismiss hides the content and clears the type. A tap on the content calls
 * the ClickListener only while the NONET state is shown.
 */
package com.draralio.sdk.uibase.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralio.sdk.ui.R;

/**
 * The list footer of LoadMoreAdapter: loading, no more data, or a network error that a tap retries.
 * Dismissed, it keeps no height.
 */
public class LoadMoreView extends FrameLayout {

    private final View mContent;
    private final ProgressBar mProgress;
    private final TextView mText;
    private Type mType;
    private ClickListener mClickListener;

    public LoadMoreView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.yl_ub_load_more, this, true);
        mContent = findViewById(R.id.yl_ub_load_more_content);
        mProgress = findViewById(R.id.yl_ub_load_more_progress);
        mText = findViewById(R.id.yl_ub_load_more_text);
        mContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the error footer retries.
                if (mType == Type.NONET && mClickListener != null) {
                    mClickListener.onClick();
                }
            }
        });
        // The footer starts dismissed with a null type, so it takes no space and ignores taps
        // until show is called.
        dismiss();
    }

    public void show(Type type) {
        mType = type;
        mContent.setVisibility(VISIBLE);
        // The spinner shows only for LOADING; the other two types show their text alone.
        mProgress.setVisibility(type == Type.LOADING ? VISIBLE : GONE);
        // A null type throws NullPointerException at this switch, after the content has already
        // been made visible.
        switch (type) {
            case LOADING:
                mText.setText(R.string.yl_ub_loading);
                break;
            case NODATA:
                mText.setText(R.string.yl_ub_no_more);
                break;
            case NONET:
                mText.setText(R.string.yl_ub_no_net_retry);
                break;
        }
    }

    public void dismiss() {
        // With the type cleared, taps on the content no longer start a retry.
        mType = null;
        mContent.setVisibility(GONE);
    }

    public void setClickLisener(ClickListener listener) {
        mClickListener = listener;
    }

    public enum Type {
        LOADING, NODATA, NONET
    }

    public interface ClickListener {
        void onClick();
    }
}
