// Stands in for the GDT ad SDK's container of a unified native ad (com.qq.e.ads.nativ.widget.NativeAdContainer).
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }
}
