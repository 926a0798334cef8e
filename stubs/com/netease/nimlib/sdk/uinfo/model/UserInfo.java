// Stand-in for the IM SDK (NIM base SDK), in memory, no server: what every user info shows (the UIKit's provider bound).
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
