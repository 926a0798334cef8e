/*
 * Shows the settings "about" screen with a back button, title and action bar divider. Tapping the
 * client-service button fetches the service phone number from the server and dials it, or shows an
 * error toast if the fetch fails.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.widget.TextView
import com.base.library.callPhone
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ServicePhoneBean
import com.selnotro.b2b.http.HttpConfig

/**
 * 设置-关于
 */
class AboutUI : MallFullActionbarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_about)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_setting_about)
        titleHelper.showActionBarLine(true)
        findViewById<TextView>(R.id.btnClientService).setOnClickListener {
            getServicePhone()
        }
    }

    /**
     * 获取联系电话
     */
    private fun getServicePhone() {
        // The request has no parameters, so this empty object is passed both to the URL builder
        // and as the request body.
        val data = JsonObject()
        dialogJsonHttp(
            true, HttpConfig.getServicePhone(data), data,
            callback = { isOk, result ->
                val bean = JsonUtil.getBean(result, ServicePhoneBean::class.java)
                if (isOk && bean != null && bean.httpCheck() && bean.data != null) {
                    // Dialing happens only if the request succeeded, the result parsed, httpCheck
                    // passed and data is non-null. Any other outcome shows an error toast built
                    // from the raw result and the bean, which may be null.
                    callPhone(this,bean.data!!.contactPhone)
                } else {
                    showErrorToast(this, result, bean)
                }
            }
        )
    }
}
