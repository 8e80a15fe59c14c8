/*
 * A TextureView subclass that adds no behaviour; its second constructor lets layouts inflate it.
 */
package com.draralio.sdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView the video is drawn on.
 */
public class LTextureView extends TextureView {

    public LTextureView(Context context) {
        super(context);
    }

    public LTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
