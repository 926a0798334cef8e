/*
 * Paths under an external b2b/cache folder, and recursive size totals.
 */
package com.base.library.utils

import android.os.Environment
import java.io.File

object FileUtils {
    const val PHOTO = "photo"
    const val THUMB = "thumb"

    /** 缓存目录下type类文件的路径，目录不存在时创建 */
    fun getSdCacheFilePath(type: String, name: String): String {
        val dir = File(Environment.getExternalStorageDirectory(), "b2b/cache/$type")
        dir.mkdirs()
        return File(dir, name).absolutePath
    }

    fun getFileOrDirSize(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { getFileOrDirSize(it) } ?: 0L else file.length()
}
