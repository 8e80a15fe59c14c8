// Stands in for the GDT ad SDK's video view (com.qq.e.ads.nativ.MediaView).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The placeholder video: a solid colour that the bound ad fills with its title.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(0xFF263238);
    }
}
