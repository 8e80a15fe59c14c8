package com.lt.plugin.draralio;

import android.os.Bundle;
import android.text.TextUtils;

import com.lt.plugin.PermissionActivity;

/**
 * The DraraLio screens: shows getLayoutId() and the "k_title" extra as the title.
 */
public abstract class DraraLioBaseActivity extends PermissionActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate and before the title is applied.
        setContentView(getLayoutId());
        String title = getIntent().getStringExtra("k_title");
        // A missing or empty "k_title" extra keeps the activity's default title.
        if (!TextUtils.isEmpty(title)) setTitle(title);
    }
}
