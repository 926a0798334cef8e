/*
 * Handles JPush broadcast intents by matching their action against fixed action strings. Only the
 * registration broadcast changes state: it stores the device's registration ID in the shared
 * MyApplication.mark. Message, notification and open events are only logged, and the rich-push and
 * connection actions are matched but ignored.
 */
package com.jalderio.jpush

import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.service.PushReceiver
import com.selnotro.b2b.MyApplication

/**
 * 自定义接收器
 */
class JPushReceiver : PushReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent fails at once, before any action is compared.
        if (null == intent) throw NullPointerException()
        if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
            // The !! throws if a registration broadcast carries no extras, and a missing ID key
            // stores null in mark.
            MyApplication.mark = intent.extras!!.getString("cn.jpush.android.REGISTRATION_ID")
            Log.i("JPush", "设备ID：" + MyApplication.mark)
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
            Log.i("JPush", "接收到新的自定义通知")
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
            Log.i("JPush", "接收到新的通知")
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            Log.i("JPush", "点击了通知")
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
        } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
        }
    }
}
