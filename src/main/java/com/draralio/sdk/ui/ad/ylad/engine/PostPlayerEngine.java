/*
 * Engine for POST_PLAYER ads. It renders through a PostPlayerAdapter bound to the attached
 * relative layout and the engine's inner listener.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.ylad.engine.adapter.PostPlayerAdapter;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

/**
 * 后贴广告
 */

public class PostPlayerEngine extends YLAdEngine<AdRelativeLayout> {

    public PostPlayerEngine() {
        super(AdConstants.AdName.POST_PLAYER);
    }

    @Override
    public RenderAdAdapter<AdRelativeLayout> createAdapter() {
        // When no view is attached or view.get() returns null, the base class adapter is used.
        if (view != null && view.get() != null) {
            return new PostPlayerAdapter(view.get(), innerListener);
        }
        return super.createAdapter();
    }
}
