/*
 * Carries the access key, the access token and optional UI switches.
 */
package com.lt.plugin.draralio.params;

/**
 * DraraLio.init's params.
 */
public class DraraLioConfig {
    public String accessKey;
    public String accessToken;
    public UiPreference uiPreference;
}
