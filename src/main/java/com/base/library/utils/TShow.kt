/*
 * Short toasts shown via the application context, so the toast keeps no reference to an Activity.
 */
package com.base.library.utils

import android.content.Context
import android.widget.Toast

object TShow {
    fun show(context: Context, text: CharSequence) {
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }

    fun show(context: Context, strId: Int) {
        Toast.makeText(context.applicationContext, strId, Toast.LENGTH_SHORT).show()
    }
}
