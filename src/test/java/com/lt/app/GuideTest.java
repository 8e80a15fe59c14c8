/*
 * Checks the guide that MainActivity shows as a fragment on first start. Its three pages carry a
 * start button only on the last page, and tapping start removes the guide. The guide version is
 * stored in the app preferences under k_guide_ver, and a later start with that version stored
 * skips the guide. The first test resets the stored version to 0 to bring the guide back. A
 * recreated activity must still close the guide, and OneImageApp supplies a one-image guide
 * through readGuide that shows no fragment and writes no version.
 */
package com.lt.app;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.jfniao.app.xupx9o0.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void guideShowsShippedImagesWithStartOnLastPageOncePerVersion() throws Exception {
        // Building the activity already stores version 1, before any page is viewed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, App.getInstance().getPreferences().getInt("k_guide_ver", 0));
        View page = null;
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            page = currentPage(pager);
            // Only index 2, the last page, shows the start button.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, page.findViewById(R.id.btnStart).getVisibility());
            ImageView image = page.findViewById(R.id.imageView);
            // Polls at most 50 rounds, each sleeping 50 ms and advancing the looper 100 ms, until
            // the image has a drawable.
            for (int wait = 0; image.getDrawable() == null && wait < 50; wait++) {
                Thread.sleep(50); // Picasso loads the asset on its threads, and delivers in batches after 200 ms
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertNotNull(image.getDrawable());
        }
        // Tapping start on the last page removes the guide fragment once the looper runs.
        page.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // a second start with the version shown goes straight to the screen, a newer version shows the guide
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // Setting the stored version to 0, below the guide's 1, makes the next start show the
        // guide again as one fragment.
        App.getInstance().getPreferences().edit().putInt("k_guide_ver", 0).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void guideRestoredOnRotationStillStarts() {
        // recreate() stands for a rotation; the restored guide's start button must still remove
        // it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        currentPage(pager).findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    @Config(application = OneImageApp.class)
    public void guideOfOneImageGoesStraightToStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // The one-image guide with verCode 2 shows no fragment and never writes k_guide_ver.
        assertFalse(App.getInstance().getPreferences().contains("k_guide_ver"));
    }

    public static class OneImageApp extends App {
        @Override
        protected String readGuide() {
            return "{\"guide\":{\"imgs\":[\"file:///android_asset/guide/guide_1.png\"],\"verCode\":2}}";
        }
    }

    /**
     * Runs pending layout first, then returns the child whose left edge equals the pager's scroll
     * offset, which is the page on screen. setCurrentItem(i, false) means no scroll animation has
     * to finish first.
     */
    private static View currentPage(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }
}
