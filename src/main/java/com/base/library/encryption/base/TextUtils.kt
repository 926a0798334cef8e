/*
 * True for null or zero-length text; whitespace counts as content.
 */
package com.base.library.encryption.base

object TextUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
