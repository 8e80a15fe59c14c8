/*
 * Decides whether a back press may proceed by closing the comment pages first. The detail page is
 * closed before the list page, and each call closes at most one of them.
 */
package com.draralio.sdk.ui.comment;

import android.support.v4.app.FragmentManager;

import com.draralio.sdk.ui.comment.detail.CommentDetailFragment;
import com.draralio.sdk.ui.comment.list.CommentFragment;

public class CommentManagerHelper {

    public static boolean canBack(FragmentManager fragmentManager) {
        if (FragmentUtil.remove(fragmentManager, CommentDetailFragment.class.getSimpleName())) {//如果有二级页，先back二级页
            return false;
        }
        if (FragmentUtil.remove(fragmentManager, CommentFragment.class.getSimpleName())) {//再back一级页
            return false;
        }
        // Reached only when FragmentUtil.remove reports no removal for either tag, so the back
        // press is left to the caller.
        return true;
    }

}
