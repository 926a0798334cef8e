// Stand-in for the IM SDK (NIM UIKit), in memory, no server: marks a team conversation where someone wrote
// "@<my name>" or "@<my account>", in the recent contact's extension, until it is cleared.
package com.netease.nim.uikit.business.recent;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TeamMemberAitHelper {
    private static final String KEY_AIT = "ait";

    private TeamMemberAitHelper() {
    }

    public static boolean hasAitExtension(RecentContact recent) {
        Map<String, Object> ext = recent.getExtension();
        return ext != null && Boolean.TRUE.equals(ext.get(KEY_AIT));
    }

    public static void clearRecentContactAited(RecentContact recent) {
        if (!hasAitExtension(recent)) {
            return;
        }
        Map<String, Object> ext = new HashMap<>(recent.getExtension());
        ext.remove(KEY_AIT);
        recent.setExtension(ext);
        NIMClient.getService(MsgService.class).updateRecent(recent);
    }

    public static String getAitAlertString(String content) {
        return "[有人@你] " + content;
    }

    /** Marks the recent contact of each incoming team text that mentions the logged-in account. */
    public static void onIncoming(List<IMMessage> messages) {
        String me = NimUIKit.getAccount();
        if (me == null) {
            return;
        }
        String name = UserInfoHelper.getUserDisplayName(me);
        for (IMMessage m : messages) {
            String text = m.getContent();
            if (m.getSessionType() != SessionTypeEnum.Team || m.getMsgType() != MsgTypeEnum.text || text == null
                    || !(text.contains("@" + me) || text.contains("@" + name))) {
                continue;
            }
            for (RecentContact r : ImCloud.recentContacts()) {
                if (r.getSessionType() == SessionTypeEnum.Team && r.getContactId().equals(m.getSessionId()) && r.getUnreadCount() > 0) {
                    Map<String, Object> ext = r.getExtension() == null ? new HashMap<>() : new HashMap<>(r.getExtension());
                    ext.put(KEY_AIT, true);
                    r.setExtension(ext);
                    ImCloud.updateRecent(r);
                    ImCloud.RECENT_CONTACT.post(Collections.singletonList(r));
                }
            }
        }
    }
}
