package com.draralio.sdk.net.listinfo;

/**
 * What a page load hands its handler beside the page, e.g. the load type of the request.
 */
public class ExtraInfo<T> {

    /**
     * Null unless set; sendPageData() with no argument passes no ExtraInfo at all.
     */
    private T extraData;

    public T getExtraData() {
        return extraData;
    }

    public void setExtraData(T extraData) {
        this.extraData = extraData;
    }
}
