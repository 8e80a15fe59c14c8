package com.draralio.sdk.uibase.mvp;

/**
 * Presenter side of a screen; the view calls these with its own lifecycle.
 */
public interface BasePresenter {

    void onCreate();

    void onResume();

    void onStop();

    /**
     * The last call; VideoPresenter drops answers arriving after it.
     */
    void onDestroy();
}
