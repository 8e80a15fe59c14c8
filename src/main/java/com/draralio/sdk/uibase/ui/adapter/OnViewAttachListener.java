package com.draralio.sdk.uibase.ui.adapter;

/**
 * Implemented by holders that want to know when their view enters or leaves the window; the
 * adapters of this package call it.
 */
public interface OnViewAttachListener {

    void onViewAttachedToWindow();

    void onViewDetachedFromWindow();

    /**
     * Whether the holder's view is in the window now.
     */
    boolean isViewAttach();
}
