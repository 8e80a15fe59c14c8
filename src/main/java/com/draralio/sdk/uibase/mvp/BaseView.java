package com.draralio.sdk.uibase.mvp;

/**
 * View side of a screen, handed its presenter.
 */
public interface BaseView<T extends BasePresenter> {

    /**
     * T ties each view to the presenter type it drives.
     */
    void setPresenter(T presenter);
}
