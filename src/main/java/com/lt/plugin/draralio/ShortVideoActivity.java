package com.lt.plugin.draralio;

/**
 * Layout-only screen. The player style and the "k_title" extra are set by DraraLio.shortVideo before
 * launch.
 */
public class ShortVideoActivity extends DraraLioBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortvideo;
    }
}
