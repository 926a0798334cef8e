// Stand-in for the IM SDK (NIM UIKit), in memory, no server: the chat's message list; each message is shown by the
// view holder class registered for its attachment (NimUIKit.registerMsgItemViewHolder) or a built-in one.
package com.netease.nim.uikit.business.session.module.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, MsgAdapter.ItemHolder> {
    /** A time line is shown above a message this long after the one before. */
    private static final long TIME_GAP = 5 * 60 * 1000;
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();

    public MsgAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> c = NimUIKitImpl.getMsgItemViewHolder(getItem(position));
        int type = holderTypes.indexOf(c);
        if (type < 0) {
            holderTypes.add(c);
            type = holderTypes.size() - 1;
        }
        return type;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolderBase holder;
        try {
            holder = holderTypes.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + holderTypes.get(viewType), e);
        }
        return new ItemHolder(holder, parent);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        IMMessage m = getItem(position);
        boolean showTime = position == 0 || m.getTime() - getItem(position - 1).getTime() > TIME_GAP;
        holder.holder.bind(m, showTime);
    }

    /** Redraws the stored message with the same uuid. */
    public void updateMessage(IMMessage message) {
        List<IMMessage> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isTheSame(message)) {
                data.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase holder;

        ItemHolder(MsgViewHolderBase holder, ViewGroup parent) {
            super(holder.createView(parent));
            this.holder = holder;
        }
    }
}
