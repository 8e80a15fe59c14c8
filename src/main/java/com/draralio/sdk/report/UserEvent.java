/*
 * Taps and swipes that YLReport.reportUserEvent sends, lower-cased, as the action field.
 */
package com.draralio.sdk.report;

/**
 * What the user did.
 */
public enum UserEvent {
    CLICK_PLAYER,
    DOUBLE_CLICK_PLAYER,
    SWIPE_NEXT,
    SWIPE_PRE,
    CLICK_COMMENT,
    CLICK_SHARE,
    CLICK_LIKE,
    CLICK_CP
}
