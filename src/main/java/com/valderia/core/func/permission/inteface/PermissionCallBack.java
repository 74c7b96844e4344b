/*
 * Outcome of one system permission request: all granted, or the list of permissions denied.
 */
package com.valderia.core.func.permission.inteface;

import java.util.List;

public interface PermissionCallBack {
    void onGranted();

    void onDenied(List<String> deniedList);
}
