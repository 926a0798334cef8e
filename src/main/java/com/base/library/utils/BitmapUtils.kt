/*
 * Shrinks, rotates and saves photos: compressBitmap decodes a subsampled copy, optionally turns it
 * upright from EXIF, and writes a JPEG.
 */
package com.base.library.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    private const val MAX_SIZE = 1280

    /** 图片EXIF中的旋转角度 */
    fun readPictureDegree(path: String): Int = try {
        // Only the three rotation values map; flipped or transposed orientations and unreadable
        // files give 0.
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    fun rotaingImageView(degree: Int, bitmap: Bitmap): Bitmap {
        // Returns the same bitmap for 0, otherwise a new filtered copy.
        if (degree == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degree.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun bitmapToFile(bitmap: Bitmap, file: File, quality: Int) {
        file.parentFile?.mkdirs()
        // Always JPEG, whatever the file's extension.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }

    /** 缩小后读入，长边不超过MAX_SIZE */
    fun getCompressedBitmap(path: String): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample doubles until the long side fits: 4000x3000 tries 4000, 2000, then 1000, so
        // sample is 4; an unreadable file leaves outWidth at -1 and decoding returns null.
        while (maxOf(options.outWidth, options.outHeight) / sample > MAX_SIZE) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** 压缩图片到目标文件，rotate为true时按EXIF角度转正 */
    fun compressBitmap(srcPath: String, destPath: String, rotate: Boolean): Boolean {
        // False only when decoding fails; quality is 80.
        var bitmap = getCompressedBitmap(srcPath) ?: return false
        if (rotate) bitmap = rotaingImageView(readPictureDegree(srcPath), bitmap)
        bitmapToFile(bitmap, File(destPath), 80)
        return true
    }
}
