package com.selnotro.b2b.media

import backend.s
import cn.jpush.android.api.JPushInterface
import com.selnotro.b2b.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** Push: this install's registration id is the login mark; pushed messages and notifications reach the app's receiver. */
class PushTest : AppTestBase() {
    @Test
    fun theRegistrationIdIsTheLoginMarkAndPushesReachTheReceiver() {
        login()
        assertEquals(JPushInterface.getRegistrationID(app), server.mall.memberByAccount(BUYER)!!.s("mark"))

        JPushInterface.deliverMessage(app, "订单", "您的订单已发货", "{}")
        JPushInterface.deliverNotification(app, "邮件", "您有一封新邮件", "{}")
        idle()
        assertEquals(listOf("接收到新的自定义通知", "接收到新的通知"), ShadowLog.getLogsForTag("JPush").map { it.msg }.filter { !it.startsWith("设备ID") })
    }
}
