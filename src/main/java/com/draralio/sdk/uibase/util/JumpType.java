package com.draralio.sdk.uibase.util;

/**
 * Where an ad's tap leads: a web page, a deep link, or an app download.
 */
public enum JumpType {
    WEB, DEEPLINK, DOWNLOAD
}
