/*
 * Pairs each message category with a title string resource and a numeric type code.
 */
package com.selnotro.b2b.enum_

import com.selnotro.b2b.R

enum class MessageType(val title:Int, val type: Int) {
    Subscribe(R.string.mall_message_subcirbe, 30),//系统消息
    Email(R.string.mall_message_email, 10),//邮件消息
    Notice(R.string.mall_message_notice, 20)//通知消息
}
