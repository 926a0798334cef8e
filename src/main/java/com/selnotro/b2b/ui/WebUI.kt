/*
 * Opens a URL in a WebView screen with a title bar. The companion start method packs the title and
 * URL into intent extras, and onCreate reads them back. The title bar is set up first, and the
 * page loads only when a URL is present. A loading dialog covers the page from the start of each
 * load until it finishes.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import com.base.library.initDefaultSetting
import com.selnotro.b2b.R
import kotlinx.android.synthetic.main.mall_ui_web.*

open class WebUI : MallFullActionbarUI() {
    companion object {
        /**
         * Either argument may be null, and onCreate then reads that extra back as null.
         */
        fun start(context: Context, title: String?, url: String?) {
            val intent = Intent(context, WebUI::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_web)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, intent.getStringExtra("TITLE"))
        titleHelper.showActionBarLine(true)
        val url = intent.getStringExtra("URL")
        // With no URL, the screen shows only its title bar, and the WebView is never configured or
        // loaded.
        if (url == null || url.isEmpty()) {
            return
        }
        webView.initDefaultSetting()
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("WebUI", "shouldOverrideUrlLoading:(${webView.hashCode()}, $url)")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shown on every page start, including redirects and followed links, and closed
                // again in onPageFinished.
                showLoadingDialog(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                closeLoadingDialog()
            }
        }
        webView.loadUrl(url)
    }

}
