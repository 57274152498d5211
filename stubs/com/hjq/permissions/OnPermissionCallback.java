// Stand-in for XXPermissions' (com.hjq.permissions) OnPermissionCallback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the permissions that are granted; {@code allGranted} when every requested one is. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Called with the permissions that are denied. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
