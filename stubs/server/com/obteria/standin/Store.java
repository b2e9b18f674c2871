/*
 * Stand-in for the school server's data layer (accounts, schools, groups, TIM tokens, sessions,
 * push log-ins): state in memory, filled from the seed (Seed) and changed by the requests the
 * stand-in servers handle. Not part of the app.
 */
package com.obteria.standin;

import com.obteria.standin.Seed.Area;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.School;
import com.obteria.standin.Seed.SchoolClass;
import com.obteria.standin.Seed.UserRec;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All state of the stand-in servers. Every method is synchronized on the store; lists handed out
 * are copies. {@link #load(Seed)} replaces everything with a fresh copy of a seed.
 */
public class Store {

    /** user_type of a teacher (UserType.PARTYMEMBER, Init.getRoleTeacher) */
    public static final String TEACHER = "9";
    /** user_type of a parent (UserType.CROWDMEMBER, Init.getRoleParent) */
    public static final String PARENT = "10";

    private final SecureRandom random = new SecureRandom();

    private Map<String, String> domain;
    private final Map<String, Area> areas = new LinkedHashMap<String, Area>();
    private final Map<String, School> schools = new LinkedHashMap<String, School>();
    private final Map<String, SchoolClass> classes = new LinkedHashMap<String, SchoolClass>();
    private final Map<String, UserRec> users = new LinkedHashMap<String, UserRec>();
    private final Map<String, GroupRec> groups = new LinkedHashMap<String, GroupRec>();
    /** the home tab's content (HomeHandler) */
    private final List<Seed.AdRec> ads = new ArrayList<Seed.AdRec>();
    private final List<Seed.ChannelRec> channels = new ArrayList<Seed.ChannelRec>();
    /** the TIM job dictionary: key → name (ProfileHandler) */
    private final Map<String, String> jobs = new LinkedHashMap<String, String>();

    /** TIM token (ut) → user id, and the user's current token */
    private final Map<String, String> utUser = new LinkedHashMap<String, String>();
    private final Map<String, String> userUt = new LinkedHashMap<String, String>();
    /** user id → device identifiers that signed in */
    private final Map<String, Set<String>> sessions = new LinkedHashMap<String, Set<String>>();
    /** group id + "/" + user id → "1"/"0": a user's own save-to-address-book choice */
    private final Map<String, String> savedBy = new LinkedHashMap<String, String>();
    /** users whose address book changed since they last said they had it (ContactsBiz) */
    private final Set<String> addressBookChanged = new LinkedHashSet<String>();
    /** user names, in order, of successful API log-ins */
    private final List<String> logins = new ArrayList<String>();
    /** user names, in order, of API log-outs */
    private final List<String> logouts = new ArrayList<String>();
    /** push server: log-ins (user names), pings (their values), acks (their value JSON) */
    private final List<String> pushLogins = new ArrayList<String>();
    private final List<String> pings = new ArrayList<String>();
    private final List<String> acks = new ArrayList<String>();
    /** user name (lower case) → notifications meant for the user that its app has not acked, oldest first */
    private final Map<String, List<String>> unacked = new LinkedHashMap<String, List<String>>();

    /** State kept by endpoint handlers (messages, uploads …), dropped by each load */
    private final List<Runnable> resetHooks = new ArrayList<Runnable>();

    public Store(Seed seed) {
        load(seed);
    }

    /** Runs the hook at every later load (a handler clears its own state). */
    public synchronized void onLoad(Runnable hook) {
        resetHooks.add(hook);
    }

    /** Drops all state and takes the seed's records (copied, so the seed object stays as read). */
    public synchronized void load(Seed seed) {
        Seed copy = Json.GSON.fromJson(Json.GSON.toJson(seed), Seed.class);
        domain = new LinkedHashMap<String, String>(copy.domain);
        areas.clear();
        schools.clear();
        classes.clear();
        users.clear();
        groups.clear();
        for (Area a : copy.areas) {
            areas.put(a.code, a);
        }
        for (School s : copy.schools) {
            schools.put(s.id, s);
        }
        for (SchoolClass c : copy.classes) {
            classes.put(c.id, c);
        }
        for (UserRec u : copy.users) {
            if (u.area_id == null && u.school_id != null && schools.containsKey(u.school_id)) {
                u.area_id = schools.get(u.school_id).area;
            }
            users.put(u.id, u);
        }
        for (GroupRec g : copy.groups) {
            groups.put(g.id, g);
        }
        ads.clear();
        ads.addAll(copy.ads);
        channels.clear();
        channels.addAll(copy.channels);
        jobs.clear();
        if (copy.jobs != null) {
            jobs.putAll(copy.jobs);
        }
        bjqTopics = copy.bjq_topics != null ? copy.bjq_topics : new com.google.gson.JsonArray();
        utUser.clear();
        userUt.clear();
        sessions.clear();
        addressBookChanged.clear();
        savedBy.clear();
        logins.clear();
        logouts.clear();
        pushLogins.clear();
        pings.clear();
        acks.clear();
        unacked.clear();
        for (Runnable hook : resetHooks) {
            hook.run();
        }
    }

    // ---------------------------------------------------------------- accounts

    public synchronized Map<String, String> domain() {
        return new LinkedHashMap<String, String>(domain);
    }

    public synchronized UserRec userById(String id) {
        return id == null ? null : users.get(id);
    }

    /** Account by its user name (names are compared without case, as the sign lower-cases them). */
    public synchronized UserRec userByName(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toLowerCase(Locale.ROOT);
        for (UserRec u : users.values()) {
            if (u.name != null && u.name.toLowerCase(Locale.ROOT).equals(key)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The accounts a typed account stands for: every account with that mobile number, or else the
     * one account with that user name.
     */
    public synchronized List<UserRec> accountsFor(String typed) {
        List<UserRec> out = new ArrayList<UserRec>();
        if (typed == null || typed.trim().length() == 0) {
            return out;
        }
        String t = typed.trim();
        for (UserRec u : users.values()) {
            if (t.equals(u.mobile)) {
                out.add(u);
            }
        }
        if (out.isEmpty()) {
            UserRec byName = userByName(t);
            if (byName != null) {
                out.add(byName);
            }
        }
        return out;
    }

    /** Other accounts with the same mobile number. */
    public synchronized boolean hasRelatedAccounts(UserRec u) {
        if (u.mobile == null || u.mobile.length() == 0) {
            return false;
        }
        for (UserRec o : users.values()) {
            if (o != u && u.mobile.equals(o.mobile)) {
                return true;
            }
        }
        return false;
    }

    /** Teachers of a school, in seed order. */
    public synchronized List<UserRec> teachersOf(String schoolId) {
        List<UserRec> out = new ArrayList<UserRec>();
        for (UserRec u : users.values()) {
            if (TEACHER.equals(u.user_type) && schoolId != null && schoolId.equals(u.school_id)) {
                out.add(u);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- groups

    public synchronized GroupRec group(String id) {
        return id == null ? null : groups.get(id);
    }

    /** Groups the user is a member of. */
    public synchronized List<GroupRec> groupsOf(String userId) {
        List<GroupRec> out = new ArrayList<GroupRec>();
        for (GroupRec g : groups.values()) {
            if (g.members.contains(userId)) {
                out.add(g);
            }
        }
        return out;
    }

    /** Groups of a school (or org unit) that the user has not joined, of the given types (null: all). */
    public synchronized List<GroupRec> otherGroupsOfSchool(String schoolId, String userId, Set<String> types) {
        List<GroupRec> out = new ArrayList<GroupRec>();
        for (GroupRec g : groups.values()) {
            if (schoolId != null && schoolId.equals(g.school_id) && !g.members.contains(userId)
                    && (types == null || types.contains(g.group_type))) {
                out.add(g);
            }
        }
        return out;
    }

    /** Members of a group that exist as accounts. */
    public synchronized List<UserRec> membersOf(GroupRec g) {
        List<UserRec> out = new ArrayList<UserRec>();
        for (String id : g.members) {
            UserRec u = users.get(id);
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    /** A new group (GroupHandler: chat groups made from the picker). */
    public synchronized void addGroup(GroupRec g) {
        groups.put(g.id, g);
    }

    public synchronized GroupRec removeGroup(String id) {
        return groups.remove(id);
    }

    /** An id no group has yet. */
    public synchronized String newGroupId() {
        int n = 6001;
        while (groups.containsKey(String.valueOf(n))) {
            n++;
        }
        return String.valueOf(n);
    }

    /** "1" when the group is in the user's address book: the user's own choice, else the group's default. */
    public synchronized String saveOf(GroupRec g, String userId) {
        String own = userId == null ? null : savedBy.get(g.id + "/" + userId);
        return own != null ? own : g.save;
    }

    public synchronized void setSave(GroupRec g, String userId, boolean saved) {
        savedBy.put(g.id + "/" + userId, saved ? "1" : "0");
    }

    /** Marks the users' address books as changed (a group or member they see changed). */
    public synchronized void markAddressBookChanged(java.util.Collection<String> userIds) {
        addressBookChanged.addAll(userIds);
    }

    public synchronized boolean addressBookChanged(String userId) {
        return addressBookChanged.contains(userId);
    }

    public synchronized void clearAddressBookChanged(String userId) {
        addressBookChanged.remove(userId);
    }

    // ---------------------------------------------------------------- home tab

    public synchronized List<Seed.AdRec> ads() {
        return new ArrayList<Seed.AdRec>(ads);
    }

    private com.google.gson.JsonArray bjqTopics = new com.google.gson.JsonArray();

    /** The seeded class-circle topics (BjqHandler copies them). */
    public synchronized com.google.gson.JsonArray bjqTopics() {
        return bjqTopics;
    }

    public synchronized List<Seed.ChannelRec> channels() {
        return new ArrayList<Seed.ChannelRec>(channels);
    }

    /** The TIM job dictionary, key → name, in seed order. */
    public synchronized Map<String, String> jobs() {
        return new LinkedHashMap<String, String>(jobs);
    }

    // ---------------------------------------------------------------- areas

    /** Units directly under an area code: its sub-areas and its schools, as code → name. */
    public synchronized Map<String, String> unitsUnder(String code) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Area a : areas.values()) {
            if (code != null && code.equals(a.parent)) {
                out.put(a.code, a.name);
            }
        }
        for (School s : schools.values()) {
            if (code != null && code.equals(s.area)) {
                out.put(s.id, s.name);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- tokens and sessions

    /** The user's TIM token (ut); a new one if the user has none yet. */
    public synchronized String utFor(UserRec u) {
        String ut = userUt.get(u.id);
        return ut != null ? ut : newUt(u);
    }

    /** A fresh TIM token for the user; the old one stops working. */
    public synchronized String newUt(UserRec u) {
        String old = userUt.remove(u.id);
        if (old != null) {
            utUser.remove(old);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String ut = sb.toString();
        utUser.put(ut, u.id);
        userUt.put(u.id, ut);
        return ut;
    }

    public synchronized UserRec userForUt(String ut) {
        return ut == null ? null : users.get(utUser.get(ut));
    }

    /** A successful API log-in from a device. */
    public synchronized void recordLogin(UserRec u, String deviceIdentifier) {
        Set<String> devices = sessions.get(u.id);
        if (devices == null) {
            devices = new LinkedHashSet<String>();
            sessions.put(u.id, devices);
        }
        devices.add(deviceIdentifier);
        logins.add(u.name);
    }

    public synchronized boolean hasSession(UserRec u, String deviceIdentifier) {
        Set<String> devices = sessions.get(u.id);
        return devices != null && devices.contains(deviceIdentifier);
    }

    public synchronized List<String> logins() {
        return new ArrayList<String>(logins);
    }

    /** A logout from a device (url_logout): that device's session ends. */
    public synchronized void recordLogout(UserRec u, String deviceIdentifier) {
        Set<String> devices = sessions.get(u.id);
        if (devices != null) {
            devices.remove(deviceIdentifier);
        }
        logouts.add(u.name);
    }

    public synchronized List<String> logouts() {
        return new ArrayList<String>(logouts);
    }

    // ---------------------------------------------------------------- push

    /** What delivers a notification to a user's push connections (the PushServer). */
    public interface Notifier {
        /** Sends {"type":"notify","value":[{"notification":<notificationJson>}]}; returns connections reached. */
        int notifyUser(String userName, String notificationJson);
    }

    private volatile Notifier notifier;

    public void setNotifier(Notifier n) {
        notifier = n;
    }

    /**
     * The hook handlers call when they store something for a user (codes as in
     * push/Notices): kept until the user's app acks it, and sent now to the user's open connections.
     * The send does not hold the store. 0 without a push server.
     */
    public int notifyUser(String userName, String notificationJson) {
        keep(userName, notificationJson);
        Notifier n = notifier;
        return n == null || userName == null ? 0 : n.notifyUser(userName, notificationJson);
    }

    /**
     * Keeps a notification for the user until its app acks it, without sending it (a seeded message,
     * announced at the user's next push login). A notification already kept for the user is not kept twice.
     */
    public synchronized void keep(String userName, String notificationJson) {
        if (userName == null) {
            return;
        }
        String key = userName.toLowerCase(Locale.ROOT);
        List<String> kept = unacked.get(key);
        if (kept == null) {
            kept = new ArrayList<String>();
            unacked.put(key, kept);
        }
        if (indexOf(kept, com.google.gson.JsonParser.parseString(notificationJson)) < 0) {
            kept.add(notificationJson);
        }
    }

    /** The notifications kept for the user, oldest first (sent again at each push login). */
    public synchronized List<String> unacked(String userName) {
        List<String> kept = userName == null ? null : unacked.get(userName.toLowerCase(Locale.ROOT));
        return kept == null ? new ArrayList<String>() : new ArrayList<String>(kept);
    }


    public synchronized void recordPushLogin(String userName) {
        pushLogins.add(userName);
    }

    public synchronized void recordPing(String value) {
        pings.add(value);
    }

    /**
     * An ack frame's value ([{"notification":…}], BaseMsgBiz.sendAck) from a connection of userName
     * (null: not logged in): each acked notification is no longer kept for the user.
     */
    public synchronized void recordAck(String userName, String valueJson) {
        acks.add(valueJson);
        List<String> kept = userName == null ? null : unacked.get(userName.toLowerCase(Locale.ROOT));
        try {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(valueJson).getAsJsonArray()) {
                com.google.gson.JsonElement n = e.getAsJsonObject().get("notification");
                int i = kept == null || n == null ? -1 : indexOf(kept, n);
                if (i >= 0) {
                    kept.remove(i);
                }
            }
        } catch (RuntimeException ignored) {
            // not an array of {"notification"}: recorded only
        }
    }

    private static int indexOf(List<String> kept, com.google.gson.JsonElement notification) {
        for (int i = 0; i < kept.size(); i++) {
            if (com.google.gson.JsonParser.parseString(kept.get(i)).equals(notification)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized List<String> pushLogins() {
        return new ArrayList<String>(pushLogins);
    }

    public synchronized List<String> pings() {
        return new ArrayList<String>(pings);
    }

    public synchronized List<String> acks() {
        return new ArrayList<String>(acks);
    }

    /** Read-only view for diagnostics. */
    public synchronized List<UserRec> users() {
        return Collections.unmodifiableList(new ArrayList<UserRec>(users.values()));
    }
}
