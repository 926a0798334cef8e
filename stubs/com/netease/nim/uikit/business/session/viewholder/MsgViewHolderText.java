// Stand-in for the IM SDK (NIM UIKit), in memory, no server: shows a text message, a tip or team notification
// (centred), or the summary of a message no holder is registered for.
package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView textView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        textView = text(16, TEXT_DARK);
        textView.setPadding(dp(10), dp(8), dp(10), dp(8));
        return textView;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected boolean isMiddleItem() {
        return message.getMsgType() == MsgTypeEnum.tip || message.getMsgType() == MsgTypeEnum.notification;
    }

    @Override
    protected void bindContentView() {
        MsgTypeEnum t = message.getMsgType();
        boolean plain = t == MsgTypeEnum.text || t == MsgTypeEnum.tip || t == MsgTypeEnum.notification;
        textView.setTextSize(isMiddleItem() ? 12 : 16);
        textView.setTextColor(isMiddleItem() ? 0xFF757575 : TEXT_DARK);
        textView.setText(plain ? message.getContent() : "[自定义消息]");
    }
}
