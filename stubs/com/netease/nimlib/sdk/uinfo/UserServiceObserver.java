// Stand-in for the IM SDK (NIM base SDK), in memory, no server: profile changes (from ImCloud.putUser).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserServiceObserver {
    UserServiceObserver() {
    }

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        ImCloud.USER_INFO_UPDATE.register(observer, register);
    }
}
