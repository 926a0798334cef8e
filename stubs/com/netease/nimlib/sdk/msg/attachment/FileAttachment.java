// Stand-in for the IM SDK (NIM base SDK), in memory, no server: body of an image, video or audio message (a local
// path or content uri; nothing is uploaded).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {
    private final String path;

    public FileAttachment(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toJson(boolean send) {
        return JSONObject.quote(path);
    }
}
