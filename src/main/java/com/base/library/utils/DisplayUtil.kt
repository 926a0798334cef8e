/*
 * Adds 0.5 before truncating, so 10dp at density 2.75 gives 28px.
 */
package com.base.library.utils

import android.content.Context

object DisplayUtil {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
