// Stand-in for the IM SDK (NIM UIKit, with this app's customised members), in memory, no server: the UIKit's entry
// point. The chat screen is the app's own: startChatUI hands the session to the listener set with
// setCustomChatJumpListener (the app's CustomChatJumpListener; taken as Object because that interface is the app's
// file, and called by its method name jump).
package com.netease.nim.uikit.api;

import android.content.Context;
import android.util.Log;

import com.netease.nim.uikit.api.model.contact.ContactChangedObservable;
import com.netease.nim.uikit.api.model.recent.RecentCustomization;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.ImCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public final class NimUIKit {
    private static final String TAG = "NimUIKit";
    private static Context context;
    private static String account;
    private static Object chatJumpListener;
    private static SessionCustomization p2pCustomization;
    private static SessionCustomization teamCustomization;
    private static SessionEventListener sessionListener;
    private static IUserInfoProvider<? extends UserInfo> userInfoProvider = new DefaultUserInfoProvider();
    private static final TeamProvider teamProvider = new TeamProvider();
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    private static final TeamChangedObservable teamChangedObservable = new TeamChangedObservable();
    private static final ContactChangedObservable contactChangedObservable = new ContactChangedObservable();

    private NimUIKit() {
    }

    public static void init(Context context) {
        init(context, null);
    }

    /** Call after NIMClient.init. provider null: profiles from the SDK (DefaultUserInfoProvider). */
    public static void init(Context context, IUserInfoProvider<? extends UserInfo> provider) {
        NimUIKit.context = context.getApplicationContext();
        if (provider != null) {
            userInfoProvider = provider;
        }
        NimUIKitImpl.observeSdk();
    }

    public static Context getContext() {
        return context;
    }

    /** Logs in to the IM SDK; on success the account becomes the UIKit's. The callback runs on the main thread. */
    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                account = param.getAccount();
                if (callback != null) {
                    callback.onSuccess(param);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    /** The account set here, else the one the SDK is logged in with. */
    public static String getAccount() {
        return account != null ? account : ImCloud.currentAccount();
    }

    /** listener: the app's CustomChatJumpListener (jump(Context, SessionTypeEnum, String, SessionCustomization)). */
    public static void setCustomChatJumpListener(Object listener) {
        chatJumpListener = listener;
    }

    /** Opens the chat with sessionId through the app's chat listener; without an id or a listener nothing opens. */
    public static void startChatUI(Context context, SessionTypeEnum sessionType, String sessionId) {
        if (sessionId == null || sessionId.isEmpty()) {
            Log.w(TAG, "startChatUI without a session id");
            return;
        }
        if (chatJumpListener == null) {
            Log.w(TAG, "startChatUI: no CustomChatJumpListener set");
            return;
        }
        NimUIKitImpl.call(chatJumpListener, "jump", context, sessionType, sessionId, getCommonCustomization(sessionType));
    }

    public static void startP2PSession(Context context, String account) {
        startChatUI(context, SessionTypeEnum.P2P, account);
    }

    public static void startTeamSession(Context context, String tid) {
        startChatUI(context, SessionTypeEnum.Team, tid);
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        teamCustomization = customization;
    }

    public static SessionCustomization getCommonCustomization(SessionTypeEnum sessionType) {
        return sessionType == SessionTypeEnum.Team ? teamCustomization : p2pCustomization;
    }

    /** Messages whose attachment is of attachment's class (or a subclass) are shown by viewHolder. */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment, Class<? extends MsgViewHolderBase> viewHolder) {
        NimUIKitImpl.registerMsgItemViewHolder(attachment, viewHolder);
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setUserInfoProvider(IUserInfoProvider<? extends UserInfo> provider) {
        userInfoProvider = provider;
    }

    public static IUserInfoProvider<? extends UserInfo> getUserInfoProvider() {
        return userInfoProvider;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        NimUIKitImpl.setRecentCustomization(customization);
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return teamChangedObservable;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return contactChangedObservable;
    }
}
