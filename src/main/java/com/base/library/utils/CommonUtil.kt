/*
 * Parses dates; null or unparsable text gives null, and parse may ignore trailing text after a
 * match.
 */
package com.base.library.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtil {
    fun parseDate(date: String?, pattern: String): Date? {
        if (date == null) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(date)
        } catch (e: Exception) {
            null
        }
    }
}
