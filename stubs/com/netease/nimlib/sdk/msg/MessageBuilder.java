// Stand-in for the IM SDK (NIM base SDK), in memory, no server: builds messages from the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage m = new IMMessage(ImCloud.currentAccount(), sessionId, sessionType, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        IMMessage m = new IMMessage(ImCloud.currentAccount(), sessionId, sessionType, MsgTypeEnum.custom);
        m.setContent("");
        m.setAttachment(attachment);
        return m;
    }

    /** An image, video or audio message; path is a local file or content uri (nothing is uploaded). */
    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type, String path) {
        IMMessage m = new IMMessage(ImCloud.currentAccount(), sessionId, sessionType, type);
        m.setContent("");
        m.setAttachment(new FileAttachment(path));
        return m;
    }
}
