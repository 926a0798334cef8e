// Stand-in for the IM SDK (NIM base SDK), in memory, no server: online status changes (login, logout, kick-out via
// ImCloud.kickOut()).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {
    AuthServiceObserver() {
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        ImCloud.ONLINE_STATUS.register(observer, register);
    }
}
