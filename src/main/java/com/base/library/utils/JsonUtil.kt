/*
 * Gson parsing where any failure, and null or empty input, gives null.
 */
package com.base.library.utils

import com.google.gson.Gson

object JsonUtil {
    private val gson = Gson()

    /** 解析失败返回null */
    fun <T> getBean(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: Exception) {
        null
    }
}
