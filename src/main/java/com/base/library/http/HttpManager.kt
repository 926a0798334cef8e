/*
 * Sends JSON POST requests with OkHttp, optionally redirected to a configured server, and delivers
 * every outcome on the main thread. httpDialogJsonRequest builds a per-call client with its own
 * timeout, ties the dialog's cancel to the call, and on completion closes the dialog when
 * needClose allows, then calls back. Each call carries a caller tag, and cancelHttpWithTag cancels
 * queued and running calls by that tag.
 */
package com.base.library.http

import android.os.Handler
import android.os.Looper
import com.base.library.dialog.LoadingDialog
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * JSON POST 请求：回调在主线程，按tag取消，loadingdialog按needClose关闭
 */
object HttpManager {
    /** 请求发往的服务器（系统属性 mall.server，如 http://127.0.0.1:8080），未设置时按url原样请求 */
    const val SERVER_PROPERTY = "mall.server"

    val client = OkHttpClient()
    private val handler = Handler(Looper.getMainLooper())
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    /** url的主机换成设置的服务器，路径和参数不变 */
    fun route(url: String): String {
        val server = System.getProperty(SERVER_PROPERTY) ?: return url
        val httpUrl = HttpUrl.parse(url) ?: return url
        // The trailing slash is trimmed because encodedPath starts with /; a path such as
        // /api/x?token=t is appended as is.
        return server.trimEnd('/') + httpUrl.encodedPath() + (httpUrl.encodedQuery()?.let { "?$it" } ?: "")
    }

    fun httpDialogJsonRequest(dialog: LoadingDialog?, tag: Any, url: String, params: JsonObject?, callback: HttpCallBack, requestTime: Long) {
        val request = Request.Builder().url(route(url)).tag(tag)
                .post(RequestBody.create(JSON, (params ?: JsonObject()).toString())).build()
        // newBuilder shares the dispatcher with client, so cancelHttpWithTag still finds this
        // call.
        val call = client.newBuilder().callTimeout(requestTime, TimeUnit.MILLISECONDS).build().newCall(request)
        // Cancelling the dialog cancels the call, which then fails through onFailure.
        dialog?.setOnCancelListener { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(false, e.toString())

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()?.string() ?: ""
                // Failure text keeps the status and body, for example HTTP 500 followed by the
                // body.
                deliver(response.isSuccessful, if (response.isSuccessful) body else "HTTP ${response.code()} $body")
            }

            private fun deliver(success: Boolean, result: String) {
                handler.post {
                    if (dialog != null && dialog.needClose && dialog.isShowing) dialog.dismiss()
                    callback.result(success, result)
                }
            }
        })
    }

    fun httpJsonRequest(tag: Any, url: String, params: JsonObject, callback: HttpCallBack) {
        // No dialog and a 10-second timeout.
        httpDialogJsonRequest(null, tag, url, params, callback, 10000L)
    }

    fun cancelHttpWithTag(tag: Any) {
        client.dispatcher().queuedCalls().filter { it.request().tag() == tag }.forEach { it.cancel() }
        client.dispatcher().runningCalls().filter { it.request().tag() == tag }.forEach { it.cancel() }
    }
}
