// Stand-in for the IM SDK (NIM UIKit), in memory, no server: the one-line summary of a conversation's last message.
package com.netease.nim.uikit.api.model.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentCustomization {
    String getDefaultDigest(RecentContact recent);
}
