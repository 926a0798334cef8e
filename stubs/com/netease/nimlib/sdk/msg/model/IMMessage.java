// Stand-in for the IM SDK (NIM base SDK), in memory, no server: one message. Session id and direction are seen from
// the account logged in now (one client per JVM).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.UUID;

public class IMMessage implements Serializable {
    private final String uuid = UUID.randomUUID().toString();
    private final String fromAccount;
    private final String to;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String content;
    private MsgAttachment attachment;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private long time = System.currentTimeMillis();

    /** to: the peer account (P2P) or the team id. */
    public IMMessage(String fromAccount, String to, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.fromAccount = fromAccount;
        this.to = to;
        this.sessionType = sessionType;
        this.msgType = msgType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** The peer account or team id the message was addressed to. */
    public String getToAccount() {
        return to;
    }

    /** The conversation this message belongs to for the logged-in account: the other party, or the team id. */
    public String getSessionId() {
        if (sessionType == SessionTypeEnum.P2P && to != null && to.equals(ImCloud.currentAccount())) {
            return fromAccount;
        }
        return to;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgDirectionEnum getDirect() {
        return fromAccount != null && fromAccount.equals(ImCloud.currentAccount()) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.uuid);
    }
}
