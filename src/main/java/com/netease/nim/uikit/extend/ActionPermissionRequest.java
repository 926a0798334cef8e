/*
 * Callbacks for the audio input, image-pick and video actions, each taking the input panel or
 * action that was triggered.
 */
package com.netease.nim.uikit.extend;

import com.netease.nim.uikit.business.session.actions.PickImageAction;
import com.netease.nim.uikit.business.session.actions.VideoAction;
import com.netease.nim.uikit.business.session.module.input.InputPanel;

/**
 * 对可能没有定义到工程清单中的权限进行检测并弹出对话框请求用户同意
 */

public interface ActionPermissionRequest {

    void audioClick(InputPanel inputPanel);

    void imageActionClick(PickImageAction action);

    void videoActionClick(VideoAction videoAction);
}
