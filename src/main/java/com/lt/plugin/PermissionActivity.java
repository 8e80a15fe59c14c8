/*
 * Base activity that runs Android runtime permission requests and relays lifecycle events and
 * activity results to listeners. Two request paths exist: requestPermissions goes through
 * EasyPermissions with request code 54321, reports one success flag and, after a permanent denial,
 * offers an app-settings dialog; requestPermissionsWithCallback asks the system directly with code
 * 54322 and reports granted plus permanently-denied flags. Each path keeps one pending callback in
 * a field that is invoked once and then cleared, so a new request of the same kind before the
 * result replaces the earlier callback. onResume and onPause also notify the activity state
 * listener and handler held by PluginBridge.
 */
package com.lt.plugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class PermissionActivity extends AppCompatActivity implements EasyPermissions.RationaleCallbacks {

    public boolean allowRetry = true;
    /**
     * String resource shown as the rationale and reused as the settings dialog message;
     * requestPermissions replaces any value of 0 or less with plugin_request_perm_setting.
     */
    private int rationaleResId = 0;
    private ActivityResultListener activityResultListener;
    private PermissionCallback permissionCallback;
    private ResumeListener resumeListener;
    private ResumeListener pauseListener;
    private IntentListener intentListener;
    /**
     * Pending callback for code 54322: the first value is whether every permission was granted,
     * the second whether any denial is permanent.
     */
    private ActivityCallback<Boolean, Boolean> permissionResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 系统权限处理返回至Activity中，接收并用于回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestPermissionsWithCallback 的请求码
        if (requestCode == 54322) {
            boolean hasPermission = true;
            // Example: CAMERA granted and LOCATION denied with its rationale still allowed gives
            // (false, false); if LOCATION was denied for good it gives (false, true); once forever
            // is set, no later entry clears it.
            boolean forever = false;
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                // 被拒绝且不再显示说明时视为永久拒绝
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            PermissionActivity.this,
                            permission)) {
                        hasPermission = false;
                        forever = true;
                    } else
                    {
                        hasPermission = false;
                    }
                }
            }

            if (permissionResultCallback != null) {
                permissionResultCallback.onResult(hasPermission, forever);
                // Cleared so the callback fires at most once per request.
                permissionResultCallback = null;
            }
        }


        // requestPermissions 的请求码
        if (requestCode == 54321 && permissionCallback != null) {
            // Success only when every permission in the result was granted; the first refusal
            // stops the scan.
            boolean success = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    break;
                }
            }

            permissionCallback.onResult(success);
            // Cleared so later results under code 54321 are ignored until a new request stores a
            // callback; the caller hears the outcome before any settings dialog appears.
            permissionCallback = null;

            // Only the denied ones: a granted permission shows no rationale either.
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
            }
            // somePermissionPermanentlyDenied is true when any denied permission can no longer
            // show a rationale, so the user can only grant it from system settings, which this
            // dialog offers with rationaleResId as its message.
            if (!success && EasyPermissions.somePermissionPermanentlyDenied(this, denied)) {
                new AppSettingsDialog.Builder(this).setTitle(R.string.plugin_no_perm)
                        .setRationale(rationaleResId)
                        .setPositiveButton(R.string.plugin_go_setting)
                        .setNegativeButton(R.string.plugin_cancel)
                        .build()
                        .show();
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // EasyPermissions calls this when the user declines its rationale dialog, so no system
        // prompt follows and the pending request is reported as failed here.
        if (requestCode == 54321 && permissionCallback != null) {
            permissionCallback.onResult(false);
            permissionCallback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order: the activity's own listener, then PluginBridge's global state listener, then its
        // handler; either bridge value may be null when nothing is registered.
        if (resumeListener != null)
            resumeListener.onEvent();

        ActivityStateListener stateListener = PluginBridge.getActivityStateListener();
        if (stateListener != null) {
            stateListener.onActivityResume(this);
        }

        ActivityStateHandler handler = PluginBridge.getActivityStateHandler();
        if (handler != null) {
            handler.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pauseListener != null)
            pauseListener.onEvent();


        ActivityStateListener stateListener = PluginBridge.getActivityStateListener();
        if (stateListener != null) {
            stateListener.onActivityPause(this);
        }

        ActivityStateHandler handler = PluginBridge.getActivityStateHandler();
        if (handler != null) {
            handler.onActivityPause(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intentListener != null)
            intentListener.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener sees the result before super dispatches it, for example to fragments.
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds a single listener; a later call replaces it and null turns forwarding off.
     */
    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    /**
     * 请求权限。
     *
     * @param permissions 申请的权限
     */
    public void requestPermissions(final PermissionCallback callback, int rationaleResId, final String... permissions) {
        // Already granted: the callback runs at once with true, and no pending state or rationale
        // is touched.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            callback.onResult(true);
        } else {
            this.permissionCallback = callback;
            this.rationaleResId = rationaleResId <= 0 ? R.string.plugin_request_perm_setting : rationaleResId;
            // EasyPermissions may show the rationale first; the outcome arrives in
            // onRequestPermissionsResult or, if the rationale is declined, in onRationaleDenied.
            EasyPermissions.requestPermissions(this, getString(this.rationaleResId), 54321, permissions);
        }
    }

    public void requestPermissionsWithCallback(final ActivityCallback<Boolean, Boolean> callback, String[] permissions) {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            // Already granted: reports (true, false) at once without prompting.
            callback.onResult(true, false);
        } else {
            this.permissionResultCallback = callback;
            // No rationale step: the system prompt is shown directly and its result arrives under
            // code 54322.
            ActivityCompat.requestPermissions(this, permissions, 54322);
        }
    }

    public abstract static interface PermissionCallback {
        void onResult(boolean success);
    }

    public static interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static interface IntentListener {
        void onNewIntent(Intent intent);
    }

    public static interface ResumeListener {
        void onEvent();
    }

}
