/*
 * Thin Glide helpers for plain, placeholder, circular and rounded loads; each passes the url
 * through source first.
 */
package com.base.library.utils

import android.content.Context
import android.widget.ImageView
import com.base.library.http.HttpManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 图片加载，网络图片经HttpManager.route发往设置的服务器
 */
object GlideUtil {
    /**
     * Only strings starting with http, including https, are routed; null and local paths pass
     * unchanged.
     */
    private fun source(url: String?): String? = if (url != null && url.startsWith("http")) HttpManager.route(url) else url

    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(source(url)).into(imageView)
    }

    fun load(context: Context, url: String?, imageView: ImageView, placeholder: Int?) {
        // A null or 0 placeholder means none; otherwise it also serves as the error image.
        val options = if (placeholder != null && placeholder != 0) RequestOptions().placeholder(placeholder).error(placeholder) else RequestOptions()
        Glide.with(context).load(source(url)).apply(options).into(imageView)
    }

    fun loadAvatar(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(source(url)).apply(RequestOptions.bitmapTransform(CircleCrop())).into(imageView)
    }

    fun loadRound(context: Context, url: String?, imageView: ImageView, dp: Float) {
        // The corner radius is converted from dp to pixels.
        Glide.with(context).load(source(url)).apply(RequestOptions.bitmapTransform(RoundedCorners(DisplayUtil.dp2px(context, dp)))).into(imageView)
    }
}
