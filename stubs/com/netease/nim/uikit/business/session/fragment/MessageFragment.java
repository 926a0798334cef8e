// Stand-in for the IM SDK (NIM UIKit, with this app's setPermissionRequest), in memory, no server: one conversation,
// built in code: the message list (MsgAdapter) over the input panel. Arguments: "account" (session id), "type"
// (SessionTypeEnum) and optional "customization" (SessionCustomization; else NimUIKit's common one for the type).
package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.PickImageAction;
import com.netease.nim.uikit.business.session.actions.VideoAction;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {
    private static final int HISTORY = 100;
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    protected SessionCustomization customization;
    protected RecyclerView messageListView;
    protected MsgAdapter adapter;
    protected InputPanel inputPanel;
    private final List<BaseAction> actions = new ArrayList<>();
    private Object permissionRequest;
    private int containerId;

    /** request: the app's ActionPermissionRequest (audioClick / imageActionClick / videoActionClick, called by name). */
    public void setPermissionRequest(Object request) {
        permissionRequest = request;
    }

    public Object getPermissionRequest() {
        return permissionRequest;
    }

    /** The view id of the activity's layout this fragment goes into. */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        sessionId = args.getString("account");
        sessionType = (SessionTypeEnum) args.getSerializable("type");
        customization = (SessionCustomization) args.getSerializable("customization");
        if (customization == null) {
            customization = NimUIKit.getCommonCustomization(sessionType);
        }
        actions.clear();
        actions.add(new PickImageAction());
        actions.add(new VideoAction());
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setFragment(this, i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFEEEEEE);
        messageListView = new RecyclerView(getContext());
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setStackFromEnd(true);
        messageListView.setLayoutManager(lm);
        adapter = new MsgAdapter(messageListView);
        messageListView.setAdapter(adapter);
        root.addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputPanel = new InputPanel(this, getContext(), actions);
        root.addView(inputPanel.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(incomingObserver, true);
        observe.observeMsgStatus(statusObserver, true);
        // Loads only the newest 100 messages, once; unlike the UIKit's message list, which pages
        // older history in as the user scrolls to the top, this stub never loads more.
        NIMClient.getService(MsgService.class).queryMessageList(sessionId, sessionType, HISTORY)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (result != null && adapter != null) {
                            adapter.setNewData(result);
                            scrollToBottom();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(null, null);
    }

    @Override
    public void onDestroyView() {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeReceiveMessage(incomingObserver, false);
        observe.observeMsgStatus(statusObserver, false);
        adapter = null;
        super.onDestroyView();
    }

    /** Redraws every message (names may have changed). */
    public void refreshMessageList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the message and sends it. */
    public void sendMessage(IMMessage message) {
        if (adapter != null) {
            adapter.addData(message);
            scrollToBottom();
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }

    /** Passes an action's result (request code from BaseAction.makeRequestCode) to that action. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    private boolean isMine(IMMessage m) {
        return m.getSessionType() == sessionType && sessionId != null && sessionId.equals(m.getSessionId());
    }

    private void scrollToBottom() {
        if (adapter != null && adapter.getItemCount() > 0) {
            messageListView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private final Observer<List<IMMessage>> incomingObserver = messages -> {
        if (adapter == null) {
            return;
        }
        for (IMMessage m : messages) {
            if (isMine(m)) {
                adapter.addData(m);
            }
        }
        scrollToBottom();
    };

    private final Observer<IMMessage> statusObserver = m -> {
        if (adapter != null && isMine(m)) {
            adapter.updateMessage(m);
        }
    };
}
