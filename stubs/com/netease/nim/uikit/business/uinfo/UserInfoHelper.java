// Stand-in for the IM SDK (NIM UIKit), in memory, no server: the names shown for users and conversations.
package com.netease.nim.uikit.business.uinfo;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public final class UserInfoHelper {
    private UserInfoHelper() {
    }

    /** The user's name, else the account. */
    public static String getUserDisplayName(String account) {
        UserInfo u = account == null ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        return u == null || u.getName() == null || u.getName().isEmpty() ? account : u.getName();
    }

    /** The peer's name for P2P, the team's name for Team (the id when there is none). */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            Team t = NimUIKit.getTeamProvider().getTeamById(id);
            return t == null || t.getName() == null || t.getName().isEmpty() ? id : t.getName();
        }
        return getUserDisplayName(id);
    }
}
