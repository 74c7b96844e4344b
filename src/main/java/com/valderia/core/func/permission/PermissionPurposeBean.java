/*
 * Immutable pair of a purpose title and the permission name it explains; arrays of these feed the
 * dialog title and content and the permission request.
 */
package com.valderia.core.func.permission;

public class PermissionPurposeBean {
    private final String purposeTitle;//权限用途标题
    private final String permissionName;//权限名字

    public PermissionPurposeBean(String purposeTitle, String permissionName) {
        this.purposeTitle = purposeTitle;
        this.permissionName = permissionName;
    }

    public String getPurposeTitle() {
        return purposeTitle;
    }

    public String getPermissionName() {
        return permissionName;
    }

    @Override
    public String toString() {
        // This text appears in the askPermission log line.
        return "PermissionPurposeBean{" +
                "purposeTitle='" + purposeTitle + '\'' +
                ", permissionName='" + permissionName + '\'' +
                '}';
    }
}
