/*
 * Callbacks for a permission request; only onGranted must be implemented.
 */
package com.base.library.permission

/**
 * 权限申请结果
 */
abstract class PermissionHandler {
    abstract fun onGranted()

    open fun onDenied() {}

    /** 返回true表示已自行处理不再询问的拒绝 */
    open fun onNeverAsk(): Boolean = false
}
