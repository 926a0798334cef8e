// Stand-in for the IM SDK (NIM base SDK), in memory, no server: team changes that concern the logged-in account.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamServiceObserver {
    TeamServiceObserver() {
    }

    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        ImCloud.TEAM_UPDATE.register(observer, register);
    }

    /** The account left the team, was removed, or the team was dismissed. */
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        ImCloud.TEAM_REMOVE.register(observer, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        ImCloud.MEMBER_UPDATE.register(observer, register);
    }

    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        ImCloud.MEMBER_REMOVE.register(observer, register);
    }
}
