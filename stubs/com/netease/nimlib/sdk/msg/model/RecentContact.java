// Stand-in for the IM SDK (NIM base SDK), in memory, no server: one conversation in an account's recent list, with
// its last message. Queries hand out copies; tag and extension changes are kept through MsgService.updateRecent.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one conversation's last-message fields, which onMessage fills and copy duplicates; the
 * copy gets its own extension map but shares the attachment. In the NIM SDK, RecentContact is an
 * interface whose instances the SDK builds; here it is a concrete class with a public constructor
 * and mutators.
 */
public class RecentContact {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String recentMessageId;
    private String fromAccount;
    private MsgTypeEnum msgType;
    private MsgStatusEnum msgStatus;
    private String content;
    private MsgAttachment attachment;
    private long time;
    private int unreadCount;
    private long tag;
    private Map<String, Object> extension;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** Takes message as the conversation's last one; unread adds one to the unread count. */
    public void onMessage(IMMessage message, boolean unread) {
        recentMessageId = message.getUuid();
        fromAccount = message.getFromAccount();
        msgType = message.getMsgType();
        msgStatus = message.getStatus();
        content = message.getContent();
        attachment = message.getAttachment();
        time = message.getTime();
        if (unread) {
            unreadCount++;
        }
    }

    public RecentContact copy() {
        RecentContact c = new RecentContact(contactId, sessionType);
        c.recentMessageId = recentMessageId;
        c.fromAccount = fromAccount;
        c.msgType = msgType;
        c.msgStatus = msgStatus;
        c.content = content;
        c.attachment = attachment;
        c.time = time;
        c.unreadCount = unreadCount;
        c.tag = tag;
        c.extension = extension == null ? null : new HashMap<>(extension);
        return c;
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
