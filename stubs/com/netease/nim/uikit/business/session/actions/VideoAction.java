// Stand-in for the IM SDK (NIM UIKit), in memory, no server: picks a video with the system picker and sends it as a
// video message (its content uri; nothing is uploaded).
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class VideoAction extends BaseAction {
    private static final int PICK = 2;

    public VideoAction() {
        super(android.R.drawable.ic_media_play, 0);
    }

    @Override
    public String getTitle(Context context) {
        return "视频";
    }

    /** Tapped: the app's permission request (videoActionClick) comes first when set. */
    @Override
    public void onClick(boolean permissionCheck) {
        Object request = getPermissionRequest();
        if (permissionCheck && request != null) {
            NimUIKitImpl.call(request, "videoActionClick", this);
        } else {
            onClick();
        }
    }

    public void onClick() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE);
        getActivity().startActivityForResult(i, makeRequestCode(PICK));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendMessage(MessageBuilder.createFileMessage(getAccount(), getSessionType(), MsgTypeEnum.video, data.getData().toString()));
        }
    }
}
