/*
 * Receives JPush callbacks for tag, tag-check, alias and mobile-number operations. All four
 * handlers are empty, so every result arrives and is ignored.
 */
package com.jalderio.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 自定义JPushMessageReceiver做标签、别名操作结果,手机号码操作结果回调.
 */

public class JPushTagsAliasReceiver extends JPushMessageReceiver {

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
