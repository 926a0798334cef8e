// Stand-in for the IM SDK (NIM base SDK), in memory, no server: log in and out (any account with a token gets in).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.ResponseCode;

public class AuthService {
    AuthService() {
    }

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        int code = ImCloud.login(info);
        return new ImCloud.Result<>(code, code == ResponseCode.RES_SUCCESS ? info : null);
    }

    public void logout() {
        ImCloud.logout();
    }
}
