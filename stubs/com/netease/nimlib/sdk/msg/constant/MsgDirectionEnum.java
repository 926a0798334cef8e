// Stand-in for the IM SDK (NIM base SDK), in memory, no server: whether the logged-in account sent or received a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
