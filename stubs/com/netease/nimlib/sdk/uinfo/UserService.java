// Stand-in for the IM SDK (NIM base SDK), in memory, no server: users' profiles (ImCloud.putUser sets them).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {
    UserService() {
    }

    /** null for an account the cloud has never seen. */
    public NimUserInfo getUserInfo(String account) {
        return ImCloud.user(account);
    }

    /** The known ones among accounts. */
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> l = new ArrayList<>();
        if (accounts != null) {
            for (String a : accounts) {
                NimUserInfo u = ImCloud.user(a);
                if (u != null) {
                    l.add(u);
                }
            }
        }
        return l;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return ImCloud.Result.of(getUserInfoList(accounts));
    }
}
