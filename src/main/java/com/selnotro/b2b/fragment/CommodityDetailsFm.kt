/*
 * Shows a commodity's HTML description in a WebView under a spacer that takes the host's title
 * height. setHtmlContent stores the HTML with every "max-width:" rewritten to "width:". The HTML
 * is loaded in initViews, or later in onSelect when the page is selected. onPageStarted sets
 * isLoading and resets successTag, onReceivedError clears successTag, and onPageFinished copies
 * successTag into isSuccess. As a result, onSelect reloads only when nothing is loading and the
 * last load did not succeed.
 */
package com.selnotro.b2b.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.base.library.fragment.BaseFm
import com.base.library.view.HomeTabButton
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.CommodityDetailsUI
import kotlinx.android.synthetic.main.fm_mall_commodity_details.*

class CommodityDetailsFm : BaseFm() {
    override fun getLayout(): Int = layout

    private val layout = R.layout.fm_mall_commodity_details

    private var isLoading = false
    private var successTag = true
    private var isSuccess = false

    private var htmlContent: String? = null

    fun setHtmlContent(htmlContent: String?) {
        // Example: "max-width:100%" becomes "width:100%", so matching elements fill that width
        // instead of only being capped by it.
        this.htmlContent = htmlContent?.replace("max-width:","width:")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        // The spacer copies the height reported by CommodityDetailsUI, and the params are assigned
        // back so that the view applies the new height.
        titleLayout.layoutParams.run {
            height = (context as CommodityDetailsUI).getTitleHeight()
            titleLayout.layoutParams = this
        }

        webView.settings.run {
            javaScriptEnabled = true
            allowFileAccess = true
            domStorageEnabled = true

            // 不支持多窗口
            setSupportMultipleWindows(false)

            // 不支持缩放
            setSupportZoom(false)
            // 设置内置的缩放控件
            builtInZoomControls = false
            // 隐藏原声自带的缩放控件
            displayZoomControls = false

            //将图片调整到适合WebView的大小
            useWideViewPort = true
            // 缩放至屏幕的大小
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            //设置WebView是否使用预览模式加载界面
            loadWithOverviewMode = true
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("WebUI", "shouldOverrideUrlLoading:(${view?.hashCode()}, $url)")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isLoading = true
                successTag = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                isLoading = false
                isSuccess = successTag
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                successTag = false
            }

            // Any SSL error cancels the request instead of proceeding.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
        }

        // Null or empty content loads nothing here; onSelect tries again once content has been
        // set.
        if (!htmlContent.isNullOrEmpty()) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
        }

    }

    override fun onSelect(index: Int, button: HomeTabButton?) {
        // Skips the reload while a load is running or after one finished without errors; isSuccess
        // starts false, so the first selection loads the content if initViews had none.
        if (isLoading || isSuccess) {
            return
        }

        if (!htmlContent.isNullOrEmpty()) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
        }
    }

}
