package com.lt.plugin;

import java.util.List;

/**
 * 权限不足处理
 */

public interface PermissionsDeniedHandler {
    /**
     * 权限不足时处理
     */
    void onPermissionsDenied(final PermissionActivity activity, String reason, List<String> deniedPermissions);
}
