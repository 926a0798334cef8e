// Stand-in for the IM SDK (NIM UIKit), in memory, no server: a team member's shown name (teams keep no nicknames here).
package com.netease.nim.uikit.business.team.helper;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

public final class TeamHelper {
    private TeamHelper() {
    }

    public static String getTeamMemberDisplayName(String tid, String account) {
        return UserInfoHelper.getUserDisplayName(account);
    }
}
