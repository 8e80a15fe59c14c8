/*
 * FragmentActivity base class whose onDestroy only calls the superclass.
 */
package com.draralio.sdk.common.ui.mvp;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
