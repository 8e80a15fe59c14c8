/*
 * Single-method callback that reportUrls invokes when a batch of report URLs finishes.
 */
package com.draralio.sdk.ui.ad.report;

public interface ReportCallBack {
    void onComplete();

}
