package com.lt.plugin.draralio;

/**
 * Differs from the other DraraLio screens only by the layout it returns.
 */
public class LittleKuaishouVideoActivity extends DraraLioBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_little_kuaishouvideo;
    }

}
