// Stand-in for the IM SDK (NIM base SDK), in memory, no server: kind of message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio, video, tip, notification, custom
}
