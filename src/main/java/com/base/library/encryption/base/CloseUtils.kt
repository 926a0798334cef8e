/*
 * Closes a possibly null Closeable, ignoring any exception close throws.
 */
package com.base.library.encryption.base

import java.io.Closeable

object CloseUtils {
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}
