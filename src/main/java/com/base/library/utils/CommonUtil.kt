package com.base.library.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtil {
    fun parseDate(date: String?, pattern: String): Date? = try {
        SimpleDateFormat(pattern, Locale.getDefault()).parse(date ?: return null)
    } catch (e: Exception) {
        null
    }
}
