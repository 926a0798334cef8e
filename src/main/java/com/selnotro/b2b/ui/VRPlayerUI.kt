/*
 * Shows a web page full screen, loading the address from the "URL" intent extra once onCreate has
 * applied the WebView settings. The page can be pinch-zoomed, has no on-screen zoom buttons and is
 * fitted to the screen width. The attached WebViewClient only logs navigations and leaves every
 * load to the WebView.
 */
package com.selnotro.b2b.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.base.library.ui.FullUI
import com.selnotro.b2b.R
import kotlinx.android.synthetic.main.ui_mall_vr_player.*

class VRPlayerUI : FullUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_vr_player)
        // File access and DOM storage are enabled together with JavaScript, so the
        // loaded page can keep local state between its scripts.
        webView.settings.allowFileAccess = true
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        // A wide viewport with overview mode lays the page out at its own declared width, then
        // zooms out so the whole width fits the screen.
        webView.settings.useWideViewPort = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("WebUI", "shouldOverrideUrlLoading:(${view?.hashCode()}, $url)")
                // Super returns false, so the WebView loads the link itself instead of handing it
                // to another app.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
        webView.loadUrl(intent.getStringExtra("URL"))
    }
}
