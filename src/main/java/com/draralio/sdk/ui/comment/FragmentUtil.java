package com.draralio.sdk.ui.comment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Places the comment pages in their containers, tagged with their class's simple name.
 */
public class FragmentUtil {

    public static void replace(int containerId, FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager == null) return;
        // replace drops whatever the container held. The simple class name used as tag is what
        // remove() looks up.
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Removes the fragment with the tag; false when there was none.
     */
    public static boolean remove(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) return false;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) return false;
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        // Runs the removal now, so the fragment is already gone when this returns true.
        fragmentManager.executePendingTransactions();
        return true;
    }
}
