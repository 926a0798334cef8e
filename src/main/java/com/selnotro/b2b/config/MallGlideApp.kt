/*
 * Loads images into ImageViews through GlideUtil, prefixing every path with the same OSS host. The
 * plain, avatar and rounded variants differ only in which GlideUtil call they make and its extra
 * argument.
 */
package com.selnotro.b2b.config

import android.content.Context
import android.widget.ImageView

import com.base.library.utils.GlideUtil

object MallGlideApp {

    fun loadOss(context: Context, url: String?, imageView: ImageView, resourceId: Int? = null) {
        // `%s` formats a null url as the text "null", so the request still goes to the host with
        // that path.
        GlideUtil.load(context, String.format("https://b2b-oss.example/%s", url), imageView, resourceId)
    }

    fun loadOssAvatar(context: Context, url: String?, imageView: ImageView) {
        GlideUtil.loadAvatar(context, String.format("https://b2b-oss.example/%s", url), imageView)
    }

    fun loadOssRound(
            context: Context,
            url: String?,
            imageView: ImageView,
            dp: Float
    ) {
        GlideUtil.loadRound(context, String.format("https://b2b-oss.example/%s", url), imageView, dp)
    }
}
