// Stand-in for the IM SDK (NIM base SDK), in memory, no server: send and read messages, and the recent-contact list.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {
    MsgService() {
    }

    /** Turns custom messages' JSON into attachments (incoming ones, see ImCloud.sendCustom). */
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        ImCloud.setParser(parser);
    }

    /** resend is accepted for the caller's sake; every send goes out the same way. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return new ImCloud.Result<>(ImCloud.send(message), null);
    }

    /** The last limit messages with contactId, oldest first. */
    public InvocationFuture<List<IMMessage>> queryMessageList(String contactId, SessionTypeEnum type, int limit) {
        List<IMMessage> l = ImCloud.messages(contactId, type);
        return ImCloud.Result.of(l.subList(Math.max(0, l.size() - limit), l.size()));
    }

    /** Newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return ImCloud.Result.of(ImCloud.recentContacts());
    }

    /** Keeps the contact's tag and extension. */
    public void updateRecent(RecentContact recent) {
        ImCloud.updateRecent(recent);
    }

    public void deleteRecentContact(RecentContact recent) {
        ImCloud.deleteRecent(recent);
    }

    public void clearUnreadCount(String contactId, SessionTypeEnum type) {
        ImCloud.clearUnread(contactId, type);
    }

    /** The conversation open on screen (null: none): its incoming messages are not counted unread. */
    public void setChattingAccount(String contactId, SessionTypeEnum type) {
        ImCloud.setChatting(contactId, type);
    }
}
