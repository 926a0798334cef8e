package com.netease.im.config

import com.netease.im.attachment.CustomAttachment
import com.netease.nim.uikit.impl.customization.DefaultRecentCustomization
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

class RecentCustomTextParseConfig : DefaultRecentCustomization() {

    /**
     * 消息摘要：自定义消息按附件类型显示内容
     * @param recent
     * @return
     */
    override fun getDefaultDigest(recent: RecentContact): String? {
        // Custom messages get a bracketed label by attachment type instead of the SDK default
        // digest.
        return if (recent.msgType == MsgTypeEnum.custom) {
            // A custom attachment that CustomAttachParser could not parse is null and gets the
            // default digest.
            val attachment: CustomAttachment = recent.attachment as? CustomAttachment ?: return super.getDefaultDigest(recent)
            return CustomAttachmentType.getParseText(attachment.type)
        } else {
            super.getDefaultDigest(recent)
        }
    }
}
