/*
 * Shows a caller-supplied view in a dialog that fills the whole screen on a black background and
 * keeps the screen on while it is visible. showFullscreen stores the view and a dismiss callback
 * before showing. onCreateView later places that view in a black FrameLayout. onDismiss puts back
 * the keep-screen-on value read when the view was built, then hands this fragment to the callback.
 */
package com.lt.app.guide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lt.plugin.ResultCallback;

public class FullscreenDialogFragment extends DialogFragment {
    private View contentView = null;
    private ResultCallback<DialogFragment> dismissCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NORMAL combined with a full-screen theme that has no title bar makes the dialog
        // window cover the entire screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    // Previous keep-screen-on state, restored when the dialog is dismissed
    private boolean keepScreenOn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is painted black too, so no other colour shows around the frame.
        if (container != null) container.setBackgroundColor(0xFF000000);

        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setBackgroundColor(0xFF000000);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A fragment the system recreated (e.g. on rotation) has no view to show.
        if (contentView != null) frameLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        keepScreenOn = frameLayout.getKeepScreenOn();
        frameLayout.setKeepScreenOn(true);

        return frameLayout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // getView() is null if no view was ever created, and in that case there is nothing to
        // restore.
        if (getView() != null) {
            getView().setKeepScreenOn(keepScreenOn);
        }

        if (dismissCallback != null) {
            dismissCallback.onResult(this);
        }

        super.onDismiss(dialog);
    }

    /**
     * Use this method rather than plain show(), which leaves contentView and the callback unset,
     * so the dialog would be an empty black screen.
     */
    public void showFullscreen(FragmentManager manager, View view, ResultCallback<DialogFragment> dismissCallback) {
        contentView = view;
        this.dismissCallback = dismissCallback;
        super.show(manager, "fullscreen");
    }
}
