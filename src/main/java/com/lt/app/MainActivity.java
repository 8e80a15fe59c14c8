package com.lt.app;

import android.os.Bundle;
import android.view.View;

import com.lt.app.guide.GuideFragment;
import com.lt.plugin.PermissionActivity;

/**
 * The launcher: shows the guide until its start button is tapped; the page's calls run against it.
 */
public class MainActivity extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        final GuideFragment guide = GuideFragment.newInstance(true);
        guide.setStartListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().remove(guide).commit();
            }
        });
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commit();
    }
}
