/*
 * Wraps the support-library permission checks for one or more permissions.
 */
package com.base.library.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtils {
    /**
     * Needs all of them granted; an empty list returns true.
     */
    fun hasSelfPermissions(context: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * An empty result array, as from an interrupted request, counts as not granted.
     */
    fun verifyPermissions(vararg grantResults: Int): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * True if any permission needs a rationale.
     */
    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissions: String): Boolean =
            permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
}
