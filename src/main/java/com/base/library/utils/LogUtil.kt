/*
 * Passes tag and message to android.util.Log at info and error levels.
 */
package com.base.library.utils

import android.util.Log

object LogUtil {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
