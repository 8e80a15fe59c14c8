/*
 * Share plugin contract: text fields and an image URL go in, and a String result comes back by
 * callback.
 */
package com.lt.plugin;

public interface PluginShareHandler {

    void share(PermissionActivity activity, String title, String content, String textToShare,
           String description,
           String imgUrl, ResultCallback<String> callback);
}
