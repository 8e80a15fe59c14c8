package com.lt.app;

import android.os.Bundle;
import android.view.View;

import com.lt.app.guide.GuideFragment;
import com.lt.app.model.GuideResponse;
import com.lt.plugin.PermissionActivity;

/**
 * The launcher: shows the guide, when the shipped one is newer than the one last shown, until its
 * start button is tapped; the page's calls run against it.
 */
public class MainActivity extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        App.loadGuide(new App.GuideLoadCallback() {
            @Override
            public void onLoaded(GuideResponse guideResponse) {
                // GuideFragment records the version it showed
                int shown = App.getInstance().getPreferences().getInt("k_guide_ver", Integer.MIN_VALUE);
                if (guideResponse != null && guideResponse.guide != null && guideResponse.guide.verCode > shown) {
                    showGuide();
                }
            }
        });
    }

    private void showGuide() {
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
