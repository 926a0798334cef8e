/*
 * Shows the seller's avatar, nickname and QR code image under a transparent full-screen action
 * bar, all taken from one seller-info request. onCreate hides the content area and starts
 * loadSellerInfo. The response callback shows the content only when the body parses to a
 * UserDataBean, passes httpCheck and carries data; any other result gives an error toast and
 * leaves the screen empty.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.view.View
import com.base.library.showErrorToast
import com.base.library.ui.FullActionBarUI
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.UserDataBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_my_qrcode.*

/**
 * 我的二维码 页面
 */
class MyQrCodeUI : FullActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultFullBarBg(android.R.color.transparent, R.layout.ui_mall_my_qrcode)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_qrcode_title)

        // Kept hidden until a usable response arrives, so a failed request never shows empty
        // avatar or QR placeholders.
        contentLayout.visibility = View.GONE
        loadSellerInfo()
    }

    private fun loadSellerInfo() {
        val obj = HttpConfig.createJsonParams()
        dialogJsonHttp(true, HttpConfig.mineSellerInfo(obj),
            obj, { isNetData, netData ->
            val bean = JsonUtil.getBean(netData, UserDataBean::class.java)
            if (isNetData && bean != null && bean.httpCheck() && bean.data != null) {
                contentLayout.visibility = View.VISIBLE
                // The avatar goes through the OSS-specific loader, while the QR image below uses
                // the plain GlideUtil loader with the URL as sent.
                MallGlideApp.loadOssAvatar(this@MyQrCodeUI, bean.data!!.headIcon, ivAvatar)
                tvName.text = bean.data!!.nickName
                GlideUtil.load(this@MyQrCodeUI, bean.data!!.qrUrl, ivQrCode)
            } else {
                showErrorToast(netData, bean)
            }
        })
    }
}
