// Stand-in for the IM SDK (NIM UIKit), in memory, no server: picks an image with the system picker and sends it as
// an image message (its content uri; nothing is uploaded).
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class PickImageAction extends BaseAction {
    private static final int PICK = 1;

    public PickImageAction() {
        super(android.R.drawable.ic_menu_gallery, 0);
    }

    @Override
    public String getTitle(Context context) {
        return "图片";
    }

    /** Tapped: the app's permission request (imageActionClick) comes first when set. */
    @Override
    public void onClick(boolean permissionCheck) {
        Object request = getPermissionRequest();
        if (permissionCheck && request != null) {
            NimUIKitImpl.call(request, "imageActionClick", this);
        } else {
            onClick();
        }
    }

    public void onClick() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        getActivity().startActivityForResult(i, makeRequestCode(PICK));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendMessage(MessageBuilder.createFileMessage(getAccount(), getSessionType(), MsgTypeEnum.image, data.getData().toString()));
        }
    }
}
