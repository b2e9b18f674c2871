/*
 * Stand-in for the school server's notification side: which push notifications a stored change
 * means for whom (notification codes of the app's MessageDispather / MsgTypeBiz).
 * API handlers call these after they store; delivery is Store.notifyUser (the PushServer).
 * Not part of the app.
 */
package com.obteria.standin.push;

import com.google.gson.JsonArray;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Notifications are {"type":"<code>","value":[…]}. Chat: 100 + message_type to the receiver of a
 * one-to-one message (SingleChatBiz pulls url_push_single_chat), 120 + message_type to the other
 * members of a group (GroupChatBiz pulls url_push_group_chat); value names the message
 * ([{"id"}], the processors do not read it). Groups: 302 [{group_id, group_name}] to the members
 * but the renamer (RenameGroupBiz), 203 [{group_id}] to removed members (DeleteGroupBiz), 202
 * [{group_id}] to added members (JoinGroupBiz fetches the group's profile).
 */
public final class Notices {

    private Notices() {
    }

    /** A stored chat message (MessageHandler send / forward). */
    public static void chat(Store store, String senderId, String receiverId, String groupId,
                            String messageType, String messageId) {
        int type;
        try {
            type = Integer.parseInt(messageType.trim());
        } catch (RuntimeException e) {
            type = 1;
        }
        JsonArray value = new JsonArray();
        value.add(Json.obj("id", messageId));
        if (groupId == null) {
            send(store, store.userById(receiverId), String.valueOf(100 + type), value);
            return;
        }
        GroupRec g = store.group(groupId);
        for (UserRec u : members(store, g)) {
            if (!u.id.equals(senderId)) {
                send(store, u, String.valueOf(120 + type), value);
            }
        }
    }

    /** A group renamed by byUserId (GroupHandler /group/rename). */
    public static void renamed(Store store, GroupRec g, String byUserId) {
        JsonArray value = new JsonArray();
        value.add(Json.obj("group_id", g.id, "group_name", g.name));
        for (UserRec u : members(store, g)) {
            if (!u.id.equals(byUserId)) {
                send(store, u, "302", value);
            }
        }
    }

    /** Users taken out of a group, or the members of a dissolved one but the one who did it. */
    public static void removed(Store store, String groupId, Collection<String> userIds) {
        groupEvent(store, "203", groupId, userIds);
    }

    /** Users added to a group. */
    public static void joined(Store store, String groupId, Collection<String> userIds) {
        groupEvent(store, "202", groupId, userIds);
    }

    private static void groupEvent(Store store, String code, String groupId, Collection<String> userIds) {
        JsonArray value = new JsonArray();
        value.add(Json.obj("group_id", groupId));
        for (String id : new ArrayList<String>(userIds)) {
            send(store, store.userById(id), code, value);
        }
    }

    private static List<UserRec> members(Store store, GroupRec g) {
        if (g == null) {
            return new ArrayList<UserRec>();
        }
        synchronized (store) {
            return store.membersOf(g);
        }
    }

    private static void send(Store store, UserRec u, String code, JsonArray value) {
        if (u != null) {
            store.notifyUser(u.name, Json.GSON.toJson(Json.obj("type", code, "value", value)));
        }
    }
}
