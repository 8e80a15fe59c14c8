package com.lt.plugin.draralio.params;

/**
 * The SDK UI switches DraraLio.init applies. Comments: 0 none, 1 the list only, else all.
 */
public class UiPreference {
    /**
     * In the tests, littleComment 0 gives DISMISS_COMMENT and shortComment 1 gives comment type 1.
     */
    public int littleComment;
    public int shortComment;
    public boolean littleLikeShow;
    public boolean littleShareShow;
    public boolean shortLikeShow;
    public boolean shortShareShow;
    public boolean followAvailable;
    public boolean followChannelAvailable;
    public boolean feedAvatarClickable;
}
