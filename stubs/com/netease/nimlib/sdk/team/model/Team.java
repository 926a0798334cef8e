// Stand-in for the IM SDK (NIM base SDK), in memory, no server: a team as it was when queried.
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;

public class Team implements Serializable {
    private final String id;
    private final String name;
    private final String creator;
    private final int memberCount;
    private final boolean myTeam;

    public Team(String id, String name, String creator, int memberCount, boolean myTeam) {
        this.id = id;
        this.name = name;
        this.creator = creator;
        this.memberCount = memberCount;
        this.myTeam = myTeam;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /** Whether the logged-in account is a member. */
    public boolean isMyTeam() {
        return myTeam;
    }
}
