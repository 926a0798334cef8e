/*
 * Uploads local image files by HTTP PUT, one per request, and hands back each stored key on the
 * main thread. put names the object images/<uuid>.<ext>, sends it through HttpManager's client
 * tagged with this helper, and posts the result through handler. upLoadList chains put calls so
 * each file starts only after the previous one succeeds. cancel sets the shared canceled flag and
 * cancels calls with this tag; results that arrive later, or after the screen is destroyed, are
 * dropped with no callback.
 */
package com.base.library.config

import android.os.Handler
import android.os.Looper
import com.base.library.http.HttpManager
import com.base.library.ui.BaseUI
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * 图片上传到对象存储，回调给出存储中的路径（相对于图片域名）；回调在主线程
 */
class OSSHelper(private val ui: BaseUI) {
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var canceled = false

    interface UpLoadListener {
        fun progress(successCount: Int, count: Int)
        fun callback(success: Boolean, urlList: List<String>?, message: String)
    }

    /** 依次上传，全部成功后回调路径列表，任一失败即结束 */
    fun upLoadList(paths: List<String>, listener: UpLoadListener) {
        // Starting a new batch clears an earlier cancel for the whole helper.
        canceled = false
        val urls = mutableListOf<String>()
        fun next() {
            // urls.size is also the index of the next file; an empty list reports success at once,
            // on the calling thread.
            if (urls.size == paths.size) {
                listener.callback(true, urls, "")
                return
            }
            put(paths[urls.size]) { success, result ->
                if (!success) return@put listener.callback(false, null, result)
                urls.add(result)
                listener.progress(urls.size, paths.size)
                next()
            }
        }
        next()
    }

    fun upload(path: String, callback: (success: Boolean, remotePath: String) -> Unit, @Suppress("UNUSED_PARAMETER") showError: Boolean, @Suppress("UNUSED_PARAMETER") cancelable: Boolean) {
        canceled = false
        put(path, callback)
    }

    fun cancel() {
        canceled = true
        HttpManager.cancelHttpWithTag(this)
    }

    private fun put(path: String, callback: (Boolean, String) -> Unit) {
        val file = File(path)
        // A file with no extension falls back to jpg, so /sdcard/a becomes images/<uuid>.jpg,
        // while a.png keeps png.
        val key = "images/${UUID.randomUUID()}.${file.extension.ifEmpty { "jpg" }}"
        val request = Request.Builder().url(HttpManager.route("$OSS_URL/oss/$key")).tag(this)
                .put(RequestBody.create(MediaType.parse("image/*"), file)).build()
        HttpManager.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(false, e.toString())

            override fun onResponse(call: Call, response: Response) {
                response.close()
                deliver(response.isSuccessful, if (response.isSuccessful) key else "HTTP ${response.code()}")
            }

            private fun deliver(success: Boolean, result: String) {
                handler.post { if (!canceled && !ui.isDestroyed) callback(success, result) }
            }
        })
    }

    companion object {
        const val OSS_URL = "https://b2b-oss.example"
    }
}
