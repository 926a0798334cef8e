package com.netease.nim.uikit.config;

import android.content.Context;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 方便集成侧的聊天界面跳转
 */

public interface CustomChatJumpListener {

    /**
     * @param sessionType 用户单聊：P2P、群聊：TEAM
     * @param sessionId   成员的Id或者群Id
     * @param customization 自定义
     */
    void jump(Context context, SessionTypeEnum sessionType, String sessionId, SessionCustomization customization);
}
