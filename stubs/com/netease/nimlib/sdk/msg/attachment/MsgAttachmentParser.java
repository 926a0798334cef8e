// Stand-in for the IM SDK (NIM base SDK), in memory, no server: turns a custom message's JSON into its attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
