// Stand-in for the IM SDK (NIM base SDK), in memory, no server: body of a team notification (members, name changes).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

public class NotificationAttachment implements MsgAttachment {
    private final String text;

    public NotificationAttachment(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toJson(boolean send) {
        return JSONObject.quote(text);
    }
}
