// Stand-in for the IM SDK (NIM base SDK), in memory, no server: the vendor's cloud and this JVM's one client in one
// place. Users, teams, every conversation's messages and each account's recent contacts live in maps here; the
// services (MsgService, TeamService, ...) read and change them, and observers hear of changes on the main thread.
// The host side (what the vendor's server would do at the app backend's request, or what another user's phone would
// send) is the "host" block below: tests and the backend stand-in call it.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ImCloud {
    private static final Object LOCK = new Object();
    private static final AtomicLong nextTeamId = new AtomicLong(100001);

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, TeamRecord> teams = new LinkedHashMap<>();
    private static final Map<String, List<IMMessage>> sessions = new HashMap<>();
    private static final Map<String, Map<String, RecentContact>> recents = new HashMap<>();

    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chattingKey;
    private static MsgAttachmentParser parser;

    public static final Observers<StatusCode> ONLINE_STATUS = new Observers<>();
    public static final Observers<List<RecentContact>> RECENT_CONTACT = new Observers<>();
    public static final Observers<List<IMMessage>> RECEIVE_MESSAGE = new Observers<>();
    public static final Observers<IMMessage> MSG_STATUS = new Observers<>();
    public static final Observers<List<Team>> TEAM_UPDATE = new Observers<>();
    public static final Observers<Team> TEAM_REMOVE = new Observers<>();
    public static final Observers<List<TeamMember>> MEMBER_UPDATE = new Observers<>();
    public static final Observers<List<TeamMember>> MEMBER_REMOVE = new Observers<>();
    public static final Observers<List<NimUserInfo>> USER_INFO_UPDATE = new Observers<>();

    private ImCloud() {
    }

    // ---------------------------------------------------------------- host

    /**
     * Forgets every user, team, message and the login. Observers and the attachment parser stay: the running app
     * registered them (at start-up, or its screens, which unregister themselves).
     */
    public static void reset() {
        synchronized (LOCK) {
            users.clear();
            teams.clear();
            sessions.clear();
            recents.clear();
            account = null;
            status = StatusCode.UNLOGIN;
            chattingKey = null;
        }
    }

    /** Creates or updates an IM account's profile (name and avatar path as the app's backend registered them). */
    public static void putUser(String account, String name, String avatar) {
        User u;
        synchronized (LOCK) {
            u = user(account, true);
            u.name = name == null ? "" : name;
            u.avatar = avatar == null ? "" : avatar;
        }
        USER_INFO_UPDATE.post(Collections.singletonList((NimUserInfo) u));
    }

    /** Creates a team (tid null: a new id) with creator and members; returns it as the creator sees it. */
    public static Team createTeam(String tid, String name, String creator, List<String> members) {
        TeamRecord t;
        synchronized (LOCK) {
            // The team id comes from a counter kept in this JVM, starting at 100001, unless the
            // caller passes one; the real service gets team ids from the vendor's server.
            t = new TeamRecord(tid != null ? tid : String.valueOf(nextTeamId.getAndIncrement()), name, creator);
            if (teams.containsKey(t.id)) {
                throw new IllegalArgumentException("team exists: " + t.id);
            }
            teams.put(t.id, t);
            user(creator, true);
            t.members.add(creator);
            if (members != null) {
                for (String m : members) {
                    user(m, true);
                    t.members.add(m);
                }
            }
            notification(t, creator, nameOf(creator) + " 创建了群", null);
        }
        teamChanged(t, new ArrayList<>(t.members), null);
        return t.snapshot(creator);
    }

    public static void addMembers(String tid, String operator, List<String> accounts) {
        TeamRecord t;
        List<String> added = new ArrayList<>();
        synchronized (LOCK) {
            t = team(tid, true);
            for (String a : accounts) {
                user(a, true);
                if (t.members.add(a)) {
                    added.add(a);
                }
            }
            if (added.isEmpty()) {
                return;
            }
            notification(t, operator, nameOf(operator) + " 邀请 " + namesOf(added) + " 加入了群", null);
        }
        teamChanged(t, added, null);
    }

    public static void removeMembers(String tid, String operator, List<String> accounts) {
        TeamRecord t;
        List<String> removed = new ArrayList<>();
        synchronized (LOCK) {
            t = team(tid, true);
            for (String a : accounts) {
                if (t.members.remove(a)) {
                    removed.add(a);
                }
            }
            if (removed.isEmpty()) {
                return;
            }
            notification(t, operator, nameOf(operator) + " 将 " + namesOf(removed) + " 移出了群", removed);
        }
        teamChanged(t, null, removed);
    }

    public static void renameTeam(String tid, String operator, String name) {
        TeamRecord t;
        synchronized (LOCK) {
            t = team(tid, true);
            t.name = name;
            notification(t, operator, nameOf(operator) + " 将群名称改为 " + name, null);
        }
        teamChanged(t, null, null);
    }

    public static void quitTeam(String tid, String account) {
        TeamRecord t;
        synchronized (LOCK) {
            t = team(tid, true);
            if (!t.members.remove(account)) {
                return;
            }
            notification(t, account, nameOf(account) + " 退出了群", Collections.singletonList(account));
        }
        teamChanged(t, null, Collections.singletonList(account));
    }

    public static void dismissTeam(String tid, String operator) {
        TeamRecord t;
        List<String> removed;
        synchronized (LOCK) {
            t = team(tid, true);
            removed = new ArrayList<>(t.members);
            t.members.clear();
            notification(t, operator, "群已解散", removed);
            teams.remove(tid);
        }
        teamChanged(t, null, removed);
    }

    /** Another user (from) sends a text to account to (P2P) or to team to. */
    public static IMMessage sendText(String from, String to, SessionTypeEnum type, String text) {
        IMMessage m = new IMMessage(from, to, type, MsgTypeEnum.text);
        m.setContent(text);
        return hostSend(m);
    }

    /** Another user sends a custom message; the JSON is parsed with the parser the app registered. */
    public static IMMessage sendCustom(String from, String to, SessionTypeEnum type, String attachmentJson) {
        IMMessage m = new IMMessage(from, to, type, MsgTypeEnum.custom);
        m.setContent("");
        m.setAttachment(parse(attachmentJson));
        return hostSend(m);
    }

    /** The account logged in here is put out (logged in elsewhere): observers see KICKOUT, and it is logged out. */
    public static void kickOut() {
        synchronized (LOCK) {
            if (account == null) {
                return;
            }
            account = null;
            chattingKey = null;
            status = StatusCode.KICKOUT;
        }
        ONLINE_STATUS.post(StatusCode.KICKOUT);
    }

    /** The messages of a conversation as account sees them, oldest first. */
    public static List<IMMessage> history(String account, String contactId, SessionTypeEnum type) {
        synchronized (LOCK) {
            List<IMMessage> l = sessions.get(sessionKey(account, contactId, type));
            return l == null ? new ArrayList<>() : new ArrayList<>(l);
        }
    }

    // ---------------------------------------------------------------- client (the services call these)

    public static String currentAccount() {
        return account;
    }

    public static StatusCode status() {
        return status;
    }

    /** Any account with a token is let in: the app's backend issued the token. */
    public static int login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            return ResponseCode.RES_EUIDPASS;
        }
        synchronized (LOCK) {
            account = info.getAccount();
            chattingKey = null;
            status = StatusCode.LOGINED;
            user(account, true);
        }
        ONLINE_STATUS.post(StatusCode.LOGINED);
        return ResponseCode.RES_SUCCESS;
    }

    public static void logout() {
        synchronized (LOCK) {
            if (account == null) {
                return;
            }
            account = null;
            chattingKey = null;
            status = StatusCode.UNLOGIN;
        }
        ONLINE_STATUS.post(StatusCode.UNLOGIN);
    }

    public static void setParser(MsgAttachmentParser p) {
        parser = p;
    }

    public static MsgAttachment parse(String json) {
        MsgAttachmentParser p = parser;
        return p == null || json == null ? null : p.parse(json);
    }

    /** Sends a message built here by the logged-in account; returns a ResponseCode. */
    public static int send(IMMessage m) {
        int code;
        synchronized (LOCK) {
            if (account == null) {
                code = ResponseCode.RES_EUNAUTHORIZED;
            } else if (!account.equals(m.getFromAccount()) || isEmpty(m.getToAccount())) {
                code = ResponseCode.RES_EPARAM;
            } else if (m.getSessionType() == SessionTypeEnum.Team && !teams.containsKey(m.getToAccount())) {
                code = ResponseCode.RES_ENONEXIST;
            } else if (m.getSessionType() == SessionTypeEnum.Team && !teams.get(m.getToAccount()).members.contains(account)) {
                code = ResponseCode.RES_ETEAM_NOT_MEMBER;
            } else {
                code = ResponseCode.RES_SUCCESS;
                m.setTime(System.currentTimeMillis());
                m.setStatus(MsgStatusEnum.success);
                // The message is stored and reaches every party's recent list within this call,
                // before send returns; with the real SDK a message goes through the vendor's
                // server and arrives later.
                deliver(m, null);
            }
            if (code != ResponseCode.RES_SUCCESS) {
                m.setStatus(MsgStatusEnum.fail);
            }
        }
        MSG_STATUS.post(m);
        return code;
    }

    /** The logged-in account's messages with contactId, oldest first. */
    public static List<IMMessage> messages(String contactId, SessionTypeEnum type) {
        String a = account;
        return a == null ? new ArrayList<>() : history(a, contactId, type);
    }

    public static List<RecentContact> recentContacts() {
        List<RecentContact> l = new ArrayList<>();
        synchronized (LOCK) {
            Map<String, RecentContact> mine = account == null ? null : recents.get(account);
            if (mine != null) {
                for (RecentContact c : mine.values()) {
                    l.add(c.copy());
                }
            }
        }
        Collections.sort(l, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return l;
    }

    /** Keeps the tag and extension the app set on its copy. */
    public static void updateRecent(RecentContact c) {
        synchronized (LOCK) {
            RecentContact r = recent(c.getContactId(), c.getSessionType());
            if (r != null) {
                r.setTag(c.getTag());
                r.setExtension(c.getExtension() == null ? null : new HashMap<>(c.getExtension()));
            }
        }
    }

    public static void deleteRecent(RecentContact c) {
        synchronized (LOCK) {
            Map<String, RecentContact> mine = account == null ? null : recents.get(account);
            if (mine != null) {
                mine.remove(recentKey(c.getContactId(), c.getSessionType()));
            }
        }
    }

    public static void clearUnread(String contactId, SessionTypeEnum type) {
        RecentContact copy = null;
        synchronized (LOCK) {
            RecentContact r = recent(contactId, type);
            if (r != null && r.getUnreadCount() != 0) {
                r.setUnreadCount(0);
                copy = r.copy();
            }
        }
        if (copy != null) {
            RECENT_CONTACT.post(new ArrayList<>(Collections.singletonList(copy)));
        }
    }

    /** Messages arriving in the conversation open on screen (null: none) are not counted unread. */
    public static void setChatting(String contactId, SessionTypeEnum type) {
        synchronized (LOCK) {
            chattingKey = contactId == null ? null : recentKey(contactId, type);
        }
        if (contactId != null) {
            clearUnread(contactId, type);
        }
    }

    public static NimUserInfo user(String account) {
        synchronized (LOCK) {
            return account == null ? null : users.get(account);
        }
    }

    public static List<Team> myTeams() {
        List<Team> l = new ArrayList<>();
        synchronized (LOCK) {
            for (TeamRecord t : teams.values()) {
                if (account != null && t.members.contains(account)) {
                    l.add(t.snapshot(account));
                }
            }
        }
        return l;
    }

    public static Team team(String tid) {
        synchronized (LOCK) {
            TeamRecord t = tid == null ? null : teams.get(tid);
            return t == null ? null : t.snapshot(account);
        }
    }

    /** null when there is no such team. */
    public static List<TeamMember> members(String tid) {
        synchronized (LOCK) {
            TeamRecord t = tid == null ? null : teams.get(tid);
            return t == null ? null : t.memberList(t.members);
        }
    }

    // ---------------------------------------------------------------- internals

    private static IMMessage hostSend(IMMessage m) {
        synchronized (LOCK) {
            if (isEmpty(m.getFromAccount()) || isEmpty(m.getToAccount())) {
                throw new IllegalArgumentException("from and to are needed");
            }
            if (m.getSessionType() == SessionTypeEnum.Team && !team(m.getToAccount(), true).members.contains(m.getFromAccount())) {
                throw new IllegalArgumentException(m.getFromAccount() + " is not in team " + m.getToAccount());
            }
            user(m.getFromAccount(), true);
            m.setStatus(MsgStatusEnum.success);
            deliver(m, null);
        }
        return m;
    }

    /** Stores m and puts it in the recent list of everyone in the conversation (plus extra). Holds LOCK. */
    private static void deliver(IMMessage m, Collection<String> extra) {
        String from = m.getFromAccount();
        String to = m.getToAccount();
        boolean team = m.getSessionType() == SessionTypeEnum.Team;
        LinkedHashSet<String> parties = new LinkedHashSet<>();
        if (team) {
            parties.addAll(teams.get(to).members);
        } else {
            user(to, true);
            parties.add(from);
            parties.add(to);
        }
        if (extra != null) {
            parties.addAll(extra);
        }
        String key = team ? "team:" + to : sessionKey(from, to, SessionTypeEnum.P2P);
        List<IMMessage> log = sessions.get(key);
        if (log == null) {
            sessions.put(key, log = new ArrayList<>());
        }
        log.add(m);
        RecentContact mine = null;
        for (String p : parties) {
            String contact = team ? to : (p.equals(from) ? to : from);
            String rk = recentKey(contact, m.getSessionType());
            Map<String, RecentContact> list = recents.get(p);
            if (list == null) {
                recents.put(p, list = new LinkedHashMap<>());
            }
            RecentContact r = list.get(rk);
            if (r == null) {
                list.put(rk, r = new RecentContact(contact, m.getSessionType()));
            }
            boolean chatting = p.equals(account) && rk.equals(chattingKey);
            r.onMessage(m, !p.equals(from) && m.getMsgType() != MsgTypeEnum.notification && !chatting);
            if (p.equals(account)) {
                mine = r.copy();
            }
        }
        if (mine != null) {
            RECENT_CONTACT.post(new ArrayList<>(Collections.singletonList(mine)));
            if (!from.equals(account)) {
                RECEIVE_MESSAGE.post(Collections.singletonList(m));
            }
        }
    }

    private static void notification(TeamRecord t, String operator, String text, Collection<String> extra) {
        IMMessage m = new IMMessage(operator, t.id, SessionTypeEnum.Team, MsgTypeEnum.notification);
        m.setContent(text);
        m.setAttachment(new NotificationAttachment(text));
        m.setStatus(MsgStatusEnum.success);
        deliver(m, extra);
    }

    /** Tells the logged-in account's observers of a team change that concerns it. */
    private static void teamChanged(TeamRecord t, List<String> added, List<String> removed) {
        Team snapshot;
        List<TeamMember> addedMembers;
        List<TeamMember> removedMembers;
        boolean member;
        boolean left;
        synchronized (LOCK) {
            if (account == null) {
                return;
            }
            snapshot = t.snapshot(account);
            member = t.members.contains(account);
            left = removed != null && removed.contains(account);
            addedMembers = added == null ? null : t.memberList(added);
            removedMembers = removed == null ? null : t.memberList(removed);
        }
        if (left) {
            TEAM_REMOVE.post(snapshot);
        } else if (member) {
            TEAM_UPDATE.post(Collections.singletonList(snapshot));
            if (addedMembers != null) {
                MEMBER_UPDATE.post(addedMembers);
            }
            if (removedMembers != null) {
                MEMBER_REMOVE.post(removedMembers);
            }
        }
    }

    private static RecentContact recent(String contactId, SessionTypeEnum type) {
        Map<String, RecentContact> mine = account == null ? null : recents.get(account);
        return mine == null ? null : mine.get(recentKey(contactId, type));
    }

    private static TeamRecord team(String tid, boolean must) {
        TeamRecord t = tid == null ? null : teams.get(tid);
        if (t == null && must) {
            throw new IllegalArgumentException("no team " + tid);
        }
        return t;
    }

    private static User user(String account, boolean create) {
        User u = users.get(account);
        if (u == null && create && !isEmpty(account)) {
            users.put(account, u = new User(account));
        }
        return u;
    }

    private static String nameOf(String account) {
        User u = users.get(account);
        return u == null || isEmpty(u.name) ? account : u.name;
    }

    private static String namesOf(List<String> accounts) {
        StringBuilder b = new StringBuilder();
        for (String a : accounts) {
            b.append(b.length() == 0 ? "" : "、").append(nameOf(a));
        }
        return b.toString();
    }

    private static String sessionKey(String me, String contactId, SessionTypeEnum type) {
        if (type == SessionTypeEnum.Team) {
            return "team:" + contactId;
        }
        return me.compareTo(contactId) < 0 ? "p2p:" + me + "|" + contactId : "p2p:" + contactId + "|" + me;
    }

    private static String recentKey(String contactId, SessionTypeEnum type) {
        return type + ":" + contactId;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Observers of one kind of event; each event reaches them on the main thread. */
    public static final class Observers<T> {
        private final List<Observer<T>> list = new CopyOnWriteArrayList<>();

        public void register(Observer<T> observer, boolean register) {
            if (observer == null) {
                return;
            }
            if (!register) {
                list.remove(observer);
            } else if (!list.contains(observer)) {
                list.add(observer);
            }
        }

        public void post(T event) {
            ImCloud.post(() -> {
                for (Observer<T> o : list) {
                    o.onEvent(event);
                }
            });
        }
    }

    /** A request already answered here; the callback gets the answer on the main thread. */
    public static final class Result<T> implements AbortableFuture<T> {
        private final int code;
        private final T value;
        private volatile boolean aborted;

        public Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        public static <T> Result<T> of(T value) {
            return new Result<>(ResponseCode.RES_SUCCESS, value);
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(() -> {
                if (aborted) {
                    return;
                }
                if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailed(code);
                }
            });
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }

    private static final class TeamRecord {
        final String id;
        final String creator;
        final LinkedHashSet<String> members = new LinkedHashSet<>();
        String name;

        TeamRecord(String id, String name, String creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }

        Team snapshot(String viewer) {
            return new Team(id, name, creator, members.size(), viewer != null && members.contains(viewer));
        }

        List<TeamMember> memberList(Collection<String> accounts) {
            List<TeamMember> l = new ArrayList<>();
            for (String a : accounts) {
                l.add(new TeamMember(id, a, a.equals(creator)));
            }
            return l;
        }
    }

    private static final class User implements NimUserInfo {
        final String account;
        String name = "";
        String avatar = "";

        User(String account) {
            this.account = account;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getSignature() {
            return "";
        }

        @Override
        public GenderEnum getGenderEnum() {
            return GenderEnum.UNKNOWN;
        }

        @Override
        public String getEmail() {
            return "";
        }

        @Override
        public String getBirthday() {
            return "";
        }

        @Override
        public String getMobile() {
            return "";
        }

        @Override
        public String getExtension() {
            return "";
        }

        @Override
        public Map<String, Object> getExtensionMap() {
            return null;
        }
    }
}
