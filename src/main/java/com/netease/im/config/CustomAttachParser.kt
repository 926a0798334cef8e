/*
 * Turns a custom message's JSON envelope, an integer "type" plus an optional "data" object, into
 * an attachment, and packData builds that envelope. parse picks the attachment class by type, with
 * DefaultCustomAttachment for unknown codes, then hands it the data. Exceptions are printed, not
 * thrown.
 */
package com.netease.im.config

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.im.attachment.CommodityAttachment
import com.netease.im.attachment.CustomAttachment
import com.netease.im.attachment.DefaultCustomAttachment
import com.netease.im.attachment.IDCardAttachment
import com.netease.im.attachment.ShareAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

/**
 * Desc 自定义消息解析
 */
class CustomAttachParser : MsgAttachmentParser {
    override fun parse(json: String): MsgAttachment? {
        var attachment: CustomAttachment? = null
        try {
            val obj = JsonParser().parse(json).asJsonObject
            // A missing "type" makes get return null, so asInt throws and parse returns null.
            val type: Int = obj.get(KEY_TYPE).asInt
            var data: JsonObject? = null
            val dataElement = obj.get(KEY_DATA)
            // An absent, JSON-null, array or primitive "data" leaves data null.
            if (dataElement != null && dataElement.isJsonObject) {
                data = dataElement.asJsonObject
            }
            when (type) {
                CustomAttachmentType.ID_CARD -> attachment = IDCardAttachment()
                CustomAttachmentType.COMMODITY -> attachment = CommodityAttachment()
                CustomAttachmentType.SHARE -> attachment = ShareAttachment()
                else -> attachment = DefaultCustomAttachment()
            }
            // If fromJson throws, the attachment is still returned, partly filled.
            attachment.fromJson(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return attachment
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_DATA = "data"
        /**
         * A null data is stored as JSON null, so packData(1, null) gives {"type":1,"data":null},
         * which parse reads as type 1 with null data.
         */
        fun packData(type: Int, data: JsonObject?): String {
            val `object` = JsonObject()
            `object`.addProperty(KEY_TYPE, type)
            `object`.add(KEY_DATA, data)
            return `object`.toString()
        }
    }

}
