// Stand-in for the IM SDK (NIM base SDK), in memory, no server: kind of conversation.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
