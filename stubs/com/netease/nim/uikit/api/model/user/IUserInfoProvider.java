// Stand-in for the IM SDK (NIM UIKit), in memory, no server: where the UIKit gets users' names and avatars
// (getAvatarProcess is this customised UIKit's own: the avatar path, null when there is none).
package com.netease.nim.uikit.api.model.user;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public interface IUserInfoProvider<T extends UserInfo> {
    String getAvatarProcess(String account);

    T getUserInfo(String account);

    List<T> getUserInfo(List<String> accounts);

    void getUserInfoAsync(String account, SimpleCallback<T> callback);

    void getUserInfoAsync(List<String> accounts, SimpleCallback<List<T>> callback);
}
