// Stand-in for the IM SDK (NIM base SDK), in memory, no server: reads teams. Teams are made and changed on the cloud
// side (ImCloud.createTeam, addMembers, removeMembers, renameTeam, quitTeam, dismissTeam), as the app's backend asks.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamService {
    TeamService() {
    }

    /** The teams the logged-in account is in. */
    public InvocationFuture<List<Team>> queryTeamList() {
        return ImCloud.Result.of(ImCloud.myTeams());
    }

    public InvocationFuture<Team> queryTeam(String tid) {
        Team t = ImCloud.team(tid);
        return new ImCloud.Result<>(t == null ? ResponseCode.RES_ENONEXIST : ResponseCode.RES_SUCCESS, t);
    }

    /** null when there is no such team. */
    public Team queryTeamBlock(String tid) {
        return ImCloud.team(tid);
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        List<TeamMember> l = ImCloud.members(tid);
        return new ImCloud.Result<>(l == null ? ResponseCode.RES_ENONEXIST : ResponseCode.RES_SUCCESS, l);
    }
}
