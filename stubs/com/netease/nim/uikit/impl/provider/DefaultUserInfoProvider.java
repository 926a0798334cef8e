// Stand-in for the IM SDK (NIM UIKit), in memory, no server: users' profiles from the SDK's UserService.
package com.netease.nim.uikit.impl.provider;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

public class DefaultUserInfoProvider implements IUserInfoProvider<NimUserInfo> {
    @Override
    public String getAvatarProcess(String account) {
        NimUserInfo u = getUserInfo(account);
        return u == null || u.getAvatar() == null || u.getAvatar().isEmpty() ? null : u.getAvatar();
    }

    /** null for an account the IM cloud does not know. */
    @Override
    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    @Override
    public List<NimUserInfo> getUserInfo(List<String> accounts) {
        return NIMClient.getService(UserService.class).getUserInfoList(accounts);
    }

    @Override
    public void getUserInfoAsync(String account, SimpleCallback<NimUserInfo> callback) {
        getUserInfoAsync(Collections.singletonList(account), (success, result, code) -> {
            if (callback != null) {
                NimUserInfo u = success && !result.isEmpty() ? result.get(0) : null;
                callback.onResult(u != null, u, u != null ? code : ResponseCode.RES_ENONEXIST);
            }
        });
    }

    @Override
    public void getUserInfoAsync(List<String> accounts, SimpleCallback<List<NimUserInfo>> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                if (callback != null) {
                    callback.onResult(code == ResponseCode.RES_SUCCESS, result, code);
                }
            }
        });
    }
}
