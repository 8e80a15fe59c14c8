/*
 * Holds one WebView that is created on the first setWebData call and reloaded with new HTML on
 * each later call, while onInterceptTouchEvent takes every touch away from the page.
 */
package com.draralio.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows an ad's HTML cover (conf.html_cover). It only shows: taps go to the ad item under it.
 */
public class AdWebViewLayout extends FrameLayout {
    private WebView webView;

    public AdWebViewLayout(Context context) {
        super(context);
    }

    public AdWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebData(String html) {
        if (webView == null) {
            // The WebView is created once and kept, so later calls reuse it instead of adding
            // another child.
            webView = new WebView(getContext());
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True for every event, including the first down, sends the whole gesture to this layout's
        // own onTouchEvent, so the page never reacts to touch.
        return true;
    }
}
