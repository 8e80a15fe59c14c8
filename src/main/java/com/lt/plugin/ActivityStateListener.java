package com.lt.plugin;

/**
 * Told by every PermissionActivity when it resumes and pauses.
 */
public interface ActivityStateListener {
    /**
     * Both calls get the activity itself, so one listener can serve many activities.
     */
    void onActivityResume(PermissionActivity activity);

    void onActivityPause(PermissionActivity activity);
}
