// Stand-in for the IM SDK (NIM UIKit, the customised part), in memory, no server: the answer to a permission request.
package com.netease.nim.uikit.permission;

public abstract class PermissionHandler {
    public abstract void onGranted();

    public void onDenied() {
    }
}
