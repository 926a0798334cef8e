/*
 * Sets up the app process: restores the saved login, registers activity tracking and the
 * token-expiry handler, then starts the IM SDK and the push SDK. The companion holds process-wide
 * state that screens read and change through plain fields and static accessors: login data, push
 * id, city, personal type and a cached area list. getArea fetches the area list once and serves
 * later calls from memory.
 */
package com.selnotro.b2b

import android.app.Activity
import android.app.Application
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.base.library.AppManager
import com.base.library.showErrorToast
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.base.library.utils.PreferenceUtils
import com.netease.im.SessionHelper
import com.netease.im.actions.CardAction
import com.netease.im.config.RecentCustomTextParseConfig
import com.netease.im.config.UserInfoProviderConfig
import com.netease.im.ui.ChatUI
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.config.CustomChatJumpListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.bean.AreaBean
import com.selnotro.b2b.bean.City
import com.selnotro.b2b.bean.LoginBean
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.LoginUI
import org.greenrobot.eventbus.EventBus

/**
 * 应用：恢复登录信息，注册界面管理与token失效监听，初始化IM、推送
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so instance() works for anything started below.
        app = this
        // Restored before initIM, which uses it to log in to IM at start; null when nothing was
        // saved or the value fails to read.
        loginData = PreferenceUtils.getObject(this, "LoginData") as LoginBean.LoginData?
        registerActivityLifecycleCallbacks(AppManager.activityLifecycleCallbacks)
        AppManager.tokenInvalidListener = object : AppManager.TokenInvalidListener {
            override fun tokenInvalid(context: Activity) {
                // An expired token sends the user to the login screen with the token-invalid
                // message.
                LoginUI.start(context, context.getString(R.string.mall_token_invalid))
            }
        }
        initIM()
        JPushInterface.init(this)
    }

    private fun initIM() {
        // With no saved login the SDK starts without auto-login info.
        NIMClient.init(this, loginData?.let { LoginInfo(it.imId, it.imToken) }, SDKOptions())
        NimUIKit.init(this, UserInfoProviderConfig())
        NimUIKit.setRecentCustomization(RecentCustomTextParseConfig())
        SessionHelper.init()
        NimUIKit.setCustomChatJumpListener(object : CustomChatJumpListener {
            override fun jump(context: Context, sessionType: SessionTypeEnum, sessionId: String, customization: SessionCustomization?) {
                ChatUI.start(context, sessionId, sessionType, customization)
            }
        })
        // One-to-one and team chats get the same CardAction.
        NimUIKit.setCommonP2PSessionCustomization(SessionCustomization().apply { actions = arrayListOf(CardAction()) })
        NimUIKit.setCommonTeamSessionCustomization(SessionCustomization().apply { actions = arrayListOf(CardAction()) })
        // Sets the current IM account only when a saved login exists.
        loginData?.let { NimUIKit.setAccount(it.imId) }
    }

    /** 切换城市，通知首页 */
    fun cityChange(city: City) {
        // Stored before posting so subscribers reading MyApplication.city see the new value.
        MyApplication.city = city
        EventBus.getDefault().post(city)
    }

    companion object {
        /**
         * lateinit, so instance() throws if called before onCreate.
         */
        private lateinit var app: MyApplication
        /**
         * In memory only; filled on the first successful getArea and kept for the life of the
         * process.
         */
        private var areas: List<AreaBean.Area>? = null

        @JvmField
        var loginData: LoginBean.LoginData? = null

        /** 推送注册id，登录时作为设备标识 */
        @JvmField
        var mark: String? = null

        @JvmField
        var city: City? = null

        @JvmField
        var currentPersonalType: PersonalType = PersonalType.Buyer

        @JvmStatic
        fun instance() = app

        @JvmStatic
        fun getLoginData() = loginData

        @JvmStatic
        fun setLoginData(data: LoginBean.LoginData?) {
            // Changes memory only; onCreate reads the copy saved under LoginData.
            loginData = data
        }

        @JvmStatic
        fun getMark() = mark

        @JvmStatic
        fun setCurrentPersonalType(type: PersonalType) {
            currentPersonalType = type
        }

        /** 省市区三级列表，取到后缓存 */
        @JvmStatic
        fun getArea(ui: BaseUI, callback: (List<AreaBean.Area>) -> Unit) {
            // A cached list answers at once, on the calling thread, with no request.
            areas?.let { return callback(it) }
            val params = HttpConfig.createJsonParams()
            ui.dialogJsonHttp(true, HttpConfig.GetProvinceCity, params) { success, result ->
                val bean = JsonUtil.getBean(result, AreaBean::class.java)
                // Failures are not cached, so the next call asks again.
                if (success && bean != null && bean.httpCheck() && bean.data != null) {
                    areas = bean.data
                    callback(bean.data!!)
                } else {
                    ui.showErrorToast(result, bean)
                }
            }
        }
    }
}
