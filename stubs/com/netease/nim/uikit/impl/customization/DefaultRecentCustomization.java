// Stand-in for the IM SDK (NIM UIKit), in memory, no server: the summary by message kind.
package com.netease.nim.uikit.impl.customization;

import com.netease.nim.uikit.api.model.recent.RecentCustomization;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class DefaultRecentCustomization implements RecentCustomization {
    @Override
    public String getDefaultDigest(RecentContact recent) {
        if (recent.getMsgType() == null) {
            return "";
        }
        switch (recent.getMsgType()) {
            case text:
            case tip:
            case notification:
                return recent.getContent() == null ? "" : recent.getContent();
            case image:
                return "[图片]";
            case audio:
                return "[语音]";
            case video:
                return "[视频]";
            case custom:
                return "[自定义消息]";
            default:
                return "[未知]";
        }
    }
}
