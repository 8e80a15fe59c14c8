/*
 * Engine for PRE_PLAYER ads. It renders through a PrePlayerAdapter bound to the attached relative
 * layout and the engine's inner listener.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.ylad.engine.adapter.PrePlayerAdapter;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

/**
 * 前贴广告
 */

public class PrePlayerEngine extends YLAdEngine<AdRelativeLayout> {

    public PrePlayerEngine() {
        super(AdConstants.AdName.PRE_PLAYER);
    }

    @Override
    public RenderAdAdapter<AdRelativeLayout> createAdapter() {
        // When no view is attached or view.get() returns null, the base class adapter is used.
        if (view != null && view.get() != null) {
            return new PrePlayerAdapter(view.get(), innerListener);
        }
        return super.createAdapter();
    }
}
