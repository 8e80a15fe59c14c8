/*
 * Request callback that sends success and error alike into the overridable onComplete hook, which
 * does nothing by default. It also carries an index counter that starts at 0.
 */
package com.draralio.sdk.ui.ad.ylad;

import com.draralio.sdk.common.net.Request;

public abstract class AdReportCallBack implements Request.Callback {

    private int index = 0;

    public AdReportCallBack() {}
    public AdReportCallBack(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Pre-increments, so starting from 0 the first call returns 1.
     */
    public int getAddIndex() {
        index++;
        return index;
    }

    @Override
    public void success(String s) {
        onComplete();
    }

    @Override
    public void error(int code, String msg) {
        onComplete();
    }

    public void onComplete(){
    }
}
