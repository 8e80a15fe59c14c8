package com.draralio.sdk.uibase.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns true when the fragment used the back press itself.
     */
    public boolean onBackPress() {
        // By default the press is left to the host.
        return false;
    }
}
