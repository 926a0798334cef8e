// Stand-in for the IM SDK (NIM UIKit), in memory, no server: the UIKit's inner state (recent digest, message view
// holders, logout) and its link to the SDK's observers.
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.recent.RecentCustomization;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFile;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.impl.customization.DefaultRecentCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserServiceObserver;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NimUIKitImpl {
    private static RecentCustomization recentCustomization = new DefaultRecentCustomization();
    private static final Map<Class<?>, Class<? extends MsgViewHolderBase>> viewHolders = new ConcurrentHashMap<>();

    private static final Observer<List<Team>> teamUpdate = teams -> NimUIKit.getTeamChangedObservable().notifyTeamDataUpdate(teams);
    private static final Observer<Team> teamRemove = team -> NimUIKit.getTeamChangedObservable().notifyTeamDataRemove(team);
    private static final Observer<List<TeamMember>> memberUpdate = members -> NimUIKit.getTeamChangedObservable().notifyTeamMemberDataUpdate(members);
    private static final Observer<List<TeamMember>> memberRemove = members -> NimUIKit.getTeamChangedObservable().notifyTeamMemberRemove(members);
    private static final Observer<List<NimUserInfo>> userUpdate = users -> {
        List<String> accounts = new ArrayList<>();
        for (NimUserInfo u : users) {
            accounts.add(u.getAccount());
        }
        NimUIKit.getUserInfoObservable().notifyUserInfoChanged(accounts);
    };
    private static final Observer<List<IMMessage>> incoming = TeamMemberAitHelper::onIncoming;

    private NimUIKitImpl() {
    }

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization == null ? new DefaultRecentCustomization() : customization;
    }

    /** Logs the SDK out and forgets the UIKit's account. */
    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.setAccount(null);
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attachment, viewHolder);
    }

    /** The holder registered for the message's attachment class (or a superclass), else a built-in one. */
    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(IMMessage message) {
        MsgAttachment a = message.getAttachment();
        for (Class<?> c = a == null ? null : a.getClass(); c != null; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> h = viewHolders.get(c);
            if (h != null) {
                return h;
            }
        }
        MsgTypeEnum t = message.getMsgType();
        if (t == MsgTypeEnum.image || t == MsgTypeEnum.video || t == MsgTypeEnum.audio) {
            return MsgViewHolderFile.class;
        }
        return MsgViewHolderText.class;
    }

    /** Feeds the SDK's team, profile and message events to the UIKit (idempotent). */
    public static void observeSdk() {
        TeamServiceObserver t = NIMClient.getService(TeamServiceObserver.class);
        t.observeTeamUpdate(teamUpdate, true);
        t.observeTeamRemove(teamRemove, true);
        t.observeMemberUpdate(memberUpdate, true);
        t.observeMemberRemove(memberRemove, true);
        NIMClient.getService(UserServiceObserver.class).observeUserInfoUpdate(userUpdate, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
    }

    /** Calls target's public method of that name and argument count (for the app's own listener interfaces). */
    public static void call(Object target, String method, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable c = e.getCause();
                    if (c instanceof RuntimeException) {
                        throw (RuntimeException) c;
                    }
                    if (c instanceof Error) {
                        throw (Error) c;
                    }
                    throw new IllegalStateException(c);
                }
                return;
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no method " + method);
    }
}
