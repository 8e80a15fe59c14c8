package com.lt.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
        if (savedInstanceState != null) {
            // A guide the system restored (e.g. on rotation) gets its start listener back
            Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (restored instanceof GuideFragment) listenToStart((GuideFragment) restored);
            // Returning here keeps a restored activity from adding a second guide.
            return;
        }
        App.loadGuide(new App.GuideLoadCallback() {
            @Override
            public void onLoaded(GuideResponse guideResponse) {
                // GuideFragment records the version it showed
                int shown = App.getInstance().getPreferences().getInt("k_guide_ver", Integer.MIN_VALUE);
                // With no recorded version the default MIN_VALUE loses to any real verCode, so a
                // first launch shows the guide.
                if (guideResponse != null && guideResponse.guide != null && guideResponse.guide.verCode > shown) {
                    showGuide();
                }
            }
        });
    }

    private void showGuide() {
        GuideFragment guide = GuideFragment.newInstance(true);
        // The listener is set before the commit, so it is in place whenever the button becomes
        // tappable.
        listenToStart(guide);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commit();
    }

    private void listenToStart(final GuideFragment guide) {
        guide.setStartListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().remove(guide).commit();
            }
        });
    }
}
