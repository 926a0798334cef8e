/*
 * Adds custom message support to the NetEase IM SDK and its UI kit. It registers the custom
 * attachment parser with MsgService, maps each of the three custom attachment types to its view
 * holder, and installs a session listener. In that listener, only avatar clicks do anything: they
 * open the sender's user details. Long clicks on avatars and clicks on ack messages are left
 * empty.
 */
package com.netease.im

import android.content.Context
import com.netease.im.attachment.CommodityAttachment
import com.netease.im.attachment.IDCardAttachment
import com.netease.im.attachment.ShareAttachment
import com.netease.im.config.CustomAttachParser
import com.netease.im.viewholder.CardHolder
import com.netease.im.viewholder.CommodityHolder
import com.netease.im.viewholder.ShareHolder
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionEventListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.selnotro.b2b.ui.UserDetailsUI

/**
 * 会话相关初始化：自定义消息解析、消息ViewHolder注册及会话点击事件
 */
object SessionHelper {
    /**
     * Custom attachments are parsed and drawn by these registrations only once this has run.
     */
    fun init() {
        // 注册自定义消息附件解析器
        NIMClient.getService<MsgService>(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())

        // 注册自定义消息的ViewHolder
        NimUIKit.registerMsgItemViewHolder(ShareAttachment::class.java, ShareHolder::class.java)
        NimUIKit.registerMsgItemViewHolder(IDCardAttachment::class.java, CardHolder::class.java)
        NimUIKit.registerMsgItemViewHolder(CommodityAttachment::class.java, CommodityHolder::class.java)

        // 设置会话中点击事件响应处理
        val listener = object : SessionEventListener {
            // fromAccount is the sender, so the details shown belong to whoever sent the clicked
            // message, whether another user or the current one.
            override fun onAvatarClicked(context: Context, message: IMMessage) {
                //头像点击事件
                UserDetailsUI.start(context, message.fromAccount)
            }

            override fun onAvatarLongClicked(context: Context?, message: IMMessage?) {

            }

            override fun onAckMsgClicked(context: Context?, message: IMMessage?) {

            }
        }
        NimUIKit.setSessionListener(listener)
    }
}
