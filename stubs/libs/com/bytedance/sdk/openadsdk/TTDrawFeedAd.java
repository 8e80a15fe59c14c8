// Stands in for the Toutiao ad SDK's full-screen (draw) video ad (com.bytedance.sdk.openadsdk.TTDrawFeedAd).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {

    TTDrawFeedAd(Context context, String codeId) {
        super(context, codeId, true);
    }

    /**
     * Whether a tap may pause the video: the placeholder video has no pause on tap.
     */
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }
}
