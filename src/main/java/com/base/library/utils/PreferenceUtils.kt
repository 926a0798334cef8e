/*
 * Reads and writes one private preference file named preference, and stores Serializable objects
 * there as Base64 text; all writes use apply.
 */
package com.base.library.utils

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object PreferenceUtils {
    private fun prefs(context: Context) = context.getSharedPreferences("preference", Context.MODE_PRIVATE)

    fun getPrefBoolean(context: Context, key: String, def: Boolean) = prefs(context).getBoolean(key, def)

    fun setPrefBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun getPrefString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun setPrefString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    /** 对象序列化后保存，null时删除 */
    fun saveObject(context: Context, key: String, obj: Serializable?) {
        if (obj == null) {
            prefs(context).edit().remove(key).apply()
            return
        }
        val bytes = ByteArrayOutputStream()
        // use closes the stream, flushing it before toByteArray is read.
        ObjectOutputStream(bytes).use { it.writeObject(obj) }
        // Objects share the key space with strings, so getPrefString on this key returns the
        // Base64 text.
        prefs(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply()
    }

    fun getObject(context: Context, key: String): Any? = try {
        // A missing key gives null; bad Base64 or a class that fails to deserialize is caught and
        // also gives null.
        getPrefString(context, key)?.let { ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.DEFAULT))).use { input -> input.readObject() } }
    } catch (e: Exception) {
        null
    }
}
