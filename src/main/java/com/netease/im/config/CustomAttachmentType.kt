/*
 * Holds the integer codes for custom message types and maps each to its bracketed digest label.
 */
package com.netease.im.config

object CustomAttachmentType {

    /**
     * 分享消息
     */
    const val SHARE = 3
    /**
     * Desc 商品消息
     */
    const val COMMODITY = 2

    /**
     * 名片
     */
    const val ID_CARD = 1

    /**
     * 获取自定义消息的摘要文本
     * @param type
     * @return
     */
    fun getParseText(type: Int): String {
        // Unknown codes give an empty string.
        return when (type) {
            ID_CARD -> "[名片]"
            COMMODITY -> "[商品]"
            SHARE -> "[分享消息]"
            else -> ""
        }
    }
}
