// Stand-in for the IM SDK (NIM base SDK), in memory, no server: message and recent-contact events for the logged-in
// account (incoming ones come from ImCloud.sendText / sendCustom).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgServiceObserve {
    MsgServiceObserve() {
    }

    /** The contacts whose last message or unread count changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        ImCloud.RECENT_CONTACT.register(observer, register);
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        ImCloud.RECEIVE_MESSAGE.register(observer, register);
    }

    /** A sent message's status changed (success or fail). */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        ImCloud.MSG_STATUS.register(observer, register);
    }
}
