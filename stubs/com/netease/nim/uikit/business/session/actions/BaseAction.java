// Stand-in for the IM SDK (NIM UIKit, with this app's onClick(boolean)), in memory, no server: a button of the chat's
// input panel. Activity results reach it through the chat activity and fragment when it started them with
// makeRequestCode (it gets the low 8 bits back).
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public abstract class BaseAction implements Serializable {
    private final int iconResId;
    private final int titleId;
    private transient MessageFragment fragment;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getTitle(Context context) {
        return titleId == 0 ? "" : context.getString(titleId);
    }

    /** Called by the chat fragment that shows this action as its index-th one. */
    public void setFragment(MessageFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }

    /** The session id (peer account or team id). */
    public String getAccount() {
        return fragment.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return fragment.getSessionType();
    }

    /** The app's ActionPermissionRequest set on the fragment, or null. */
    protected Object getPermissionRequest() {
        return fragment.getPermissionRequest();
    }

    /** requestCode (0-255) tagged with this action, for startActivityForResult. */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("requestCode must be 0-255");
        }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendMessage(IMMessage message) {
        fragment.sendMessage(message);
    }

    /** permissionCheck: true when tapped, so the action may first ask the app to check permissions. */
    public abstract void onClick(boolean permissionCheck);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
