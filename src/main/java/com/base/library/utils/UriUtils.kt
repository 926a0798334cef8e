/*
 * Resolves a file or content Uri to a path: file Uris use their path, others query the DATA
 * column; a null Uri, a failed query or no row gives empty text.
 */
package com.base.library.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriUtils {
    /** content或file Uri对应的文件路径，找不到时为空字符串 */
    fun getPath(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if ("file" == uri.scheme) return uri.path ?: ""
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0) ?: ""
        }
        return ""
    }
}
