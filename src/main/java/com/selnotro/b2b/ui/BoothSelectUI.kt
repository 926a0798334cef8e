/*
 * Loads the web page passed in the "URL" extra and waits for it to navigate to a special sale
 * detail link, which it treats as the outcome of a booth choice. When such a link is requested,
 * its query parameters are read and posted as a BoothSelectEvent on the EventBus, and the screen
 * finishes instead of loading that page. A loading dialog is shown whenever a page starts and
 * closed whenever a page finishes. Open it with start(), which stores the URL under the key
 * onCreate reads.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.base.library.initDefaultSetting
import com.selnotro.b2b.R
import com.selnotro.b2b.event.BoothSelectEvent
import org.greenrobot.eventbus.EventBus

class BoothSelectUI : MallFullActionbarUI() {

    companion object {
        fun start(context: Context, url: String?){
            var intent = Intent(context, BoothSelectUI::class.java);
            intent.putExtra("URL", url)
            context.startActivity(intent);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_ui_web);
        setNightStatus();
        titleHelper.showBack(true, 0);
        titleHelper.showTitle(true, "选择展位");
        titleHelper.showActionBarLine(true);

        var url = intent.getStringExtra("URL");
        // With no URL the screen keeps its title but never sets up or loads the web view.
        if(url.isNullOrEmpty()) return;
        findViewById<WebView>(R.id.webView).initDefaultSetting();
        findViewById<WebView>(R.id.webView).webViewClient = object: WebViewClient(){
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                Log.i("BoothSelectUI", "shouldOverrideUrlLoading:(" + findViewById<WebView>(R.id.webView).hashCode() +", $url)");
                // The match is by substring, so the path can appear anywhere in the URL, even in
                // its query. For example, a link ending in
                // special_sale_detail.html?quattributeIds=5&boothValueList=A&num=2 posts
                // BoothSelectEvent("5", "A", "2"). A missing parameter arrives as null.
                return if (url != null && url.contains("h5/index/store/special_sale_detail.html")) {
                    var uri = Uri.parse(url);
                    var goodsId = uri.getQueryParameter("goodsId");
                    var storeId = uri.getQueryParameter("storeId");
                    var boothValueList = uri.getQueryParameter("boothValueList");
                    var number = uri.getQueryParameter("num");
                    var goodsAttributeId = uri.getQueryParameter("quattributeIds");

                    EventBus.getDefault().post(BoothSelectEvent(goodsAttributeId, boothValueList, number));
                    finish();
                    // Returning true tells the WebView the navigation has been handled, so the
                    // detail page itself is never loaded.
                    true
                } else super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon);
                // Paired with closeLoadingDialog in onPageFinished, so the dialog covers each page
                // load.
                showLoadingDialog(true);
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url);
                closeLoadingDialog();
            }
        };
        findViewById<WebView>(R.id.webView).loadUrl(url);
    }
}
