/*
 * Base for custom message attachments: toJson wraps the subclass's packData result with its type
 * through CustomAttachParser, and fromJson passes only non-null data to parseData.
 */
package com.netease.im.attachment

import com.google.gson.JsonObject
import com.netease.im.config.CustomAttachParser
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

abstract class CustomAttachment(var type: Int): MsgAttachment {

    override fun toJson(send: Boolean): String {
        return CustomAttachParser.packData(type, packData())
    }

    fun fromJson(data: JsonObject?) {
        data ?: return
        parseData(data)
    }

    abstract fun parseData(data: JsonObject?)

    abstract fun packData(): JsonObject?

}
