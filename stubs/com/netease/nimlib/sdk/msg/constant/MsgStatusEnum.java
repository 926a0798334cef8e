// Stand-in for the IM SDK (NIM base SDK), in memory, no server: delivery state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    draft, sending, success, fail, read, unread
}
