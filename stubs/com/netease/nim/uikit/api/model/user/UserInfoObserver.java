// Stand-in for the IM SDK (NIM UIKit), in memory, no server: profile changes.
package com.netease.nim.uikit.api.model.user;

import java.util.List;

public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
