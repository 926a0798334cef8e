// Stand-in for the IM SDK (NIM UIKit), in memory, no server: a team conversation; the chat screen hands it the team.
package com.netease.nim.uikit.business.session.fragment;

import com.netease.nimlib.sdk.team.model.Team;

public class TeamMessageFragment extends MessageFragment {
    private Team team;

    public void setTeam(Team team) {
        this.team = team;
        refreshMessageList();
    }

    public Team getTeam() {
        return team;
    }
}
