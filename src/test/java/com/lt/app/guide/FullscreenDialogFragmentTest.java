/*
 * Checks FullscreenDialogFragment under Robolectric. showFullscreen must place the given view
 * directly inside the fragment's root view, show the dialog and keep the screen on while it shows.
 * On dismissal it must hand the fragment to the callback exactly once and clear the keep-screen-on
 * flag. The dialog must also come back under the tag "fullscreen" after the activity is recreated.
 * After each show or dismiss, the test idles the main looper so that the fragment transaction and
 * dialog callbacks have run before anything is asserted.
 */
package com.lt.app.guide;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lt.app.MainActivity;
import com.lt.plugin.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullscreenDialogFragmentTest {

    @Test
    public void showFullscreenShowsTheViewAndReportsDismissal() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView view = new TextView(activity);
        final List<DialogFragment> dismissed = new ArrayList<>();
        FullscreenDialogFragment fragment = new FullscreenDialogFragment();
        fragment.showFullscreen(activity.getSupportFragmentManager(), view, new ResultCallback<DialogFragment>() {
            @Override
            public void onResult(DialogFragment result) {
                dismissed.add(result);
            }
        });
        // Until queued main-thread work runs, the view has no parent and the dialog is not yet
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        // The view's parent is taken as the frame; the assertSame below proves that the fragment's
        // root view wraps the given view with nothing in between.
        View frame = (View) view.getParent();
        assertTrue(fragment.getDialog().isShowing());
        assertSame(fragment.getView(), frame);
        assertTrue(frame.getKeepScreenOn());

        fragment.dismiss();
        // Idled again so the dismissal callback has run before the results are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed.size());
        assertSame(fragment, dismissed.get(0));
        // The flag is cleared on dismissal, so keep-screen-on holds only while the dialog shows.
        assertFalse(frame.getKeepScreenOn());
    }

    @Test
    public void fullscreenSurvivesRotation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The callback is null here, and the dismissal at the end of this test runs with it.
        new FullscreenDialogFragment().showFullscreen(controller.get().getSupportFragmentManager(),
                new TextView(controller.get()), null);
        shadowOf(Looper.getMainLooper()).idle();

        // the system recreates the activity and its fragments
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored fragment can only be found because showFullscreen registers it under the
        // tag "fullscreen".
        DialogFragment restored = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("fullscreen");
        assertTrue(restored.getDialog().isShowing());
        restored.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismissal, the fragment manager no longer holds the fragment.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("fullscreen") == null);
    }
}
