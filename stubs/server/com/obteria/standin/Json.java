/*
 * Stand-in for the school server's reply formats: the JSON records (profile, group, error) its
 * endpoints return, built with Gson. Not part of the app.
 */
package com.obteria.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.UserRec;

import java.util.List;
import java.util.Map;

/** Small JSON helpers; field names are the ones the app's parsers read. */
public final class Json {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {
    }

    /** {"k1":v1,"k2":v2,...}; values: String, Number, Boolean, JsonElement, null. */
    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    public static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            o.add(key, com.google.gson.JsonNull.INSTANCE);
        } else if (value instanceof com.google.gson.JsonElement) {
            o.add(key, (com.google.gson.JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
    }

    public static JsonObject parseObject(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * The error reply the app's ErrorHelper reads: {"error":{"code":"<number>","message":"…"}}
     * (the code must parse as an int; the message is what the app shows).
     */
    public static JsonObject error(int code, String message) {
        return obj("error", obj("code", String.valueOf(code), "message", message));
    }

    /** The status reply of the app's CodeParser / GroupCodeParser: code "1" is success. */
    public static JsonObject status(String code, String message) {
        return obj("status", obj("code", code, "message", message));
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    /**
     * A user as others see it: the keys of the app's TeacherParser / FriendParser
     * (id, school_id, name, real_name, sex, user_type, mobile, sign, header_image_url, post).
     */
    public static JsonObject publicProfile(UserRec u) {
        return obj("id", s(u.id), "school_id", s(u.school_id), "name", s(u.name),
                "real_name", s(u.real_name), "sex", s(u.sex), "user_type", s(u.user_type),
                "mobile", s(u.mobile), "sign", s(u.sign), "header_image_url", s(u.header_image_url),
                "post", s(u.post));
    }

    /**
     * The signed-in user's own record, the keys of the app's UserParser (both of them), with the
     * TIM token (ut) and the installation's domain record (Domain field names).
     */
    public static JsonObject ownProfile(UserRec u, Store store) {
        JsonObject p = publicProfile(u);
        put(p, "nick_name", s(u.nick_name));
        put(p, "verify_when_follow", s(u.verify_when_follow));
        put(p, "permission_level", s(u.permission_level));
        put(p, "relation_account", store.hasRelatedAccounts(u) ? "1" : "0");
        put(p, "area_id", s(u.area_id));
        put(p, "ut", store.utFor(u));
        put(p, "domain", domain(store.domain()));
        return p;
    }

    public static JsonObject domain(Map<String, String> domain) {
        JsonObject d = new JsonObject();
        for (Map.Entry<String, String> e : domain.entrySet()) {
            d.addProperty(e.getKey(), e.getValue());
        }
        return d;
    }

    /**
     * A group with its members: the keys of the app's FriendGroupParser /
     * FriendGroupForUxinParser (group_type GG class group, TG teacher group ...).
     */
    public static JsonObject group(GroupRec g, Store store) {
        return group(g, store, null);
    }

    /** The group as the viewer sees it: "save" is the viewer's own choice (Store.saveOf). */
    public static JsonObject group(GroupRec g, Store store, String viewerId) {
        List<UserRec> members = store.membersOf(g);
        JsonArray m = new JsonArray();
        for (UserRec u : members) {
            m.add(publicProfile(u));
        }
        return obj("id", s(g.id), "name", s(g.name), "creator_id", s(g.creator_id),
                "members_count", String.valueOf(members.size()), "created_at", s(g.created_at),
                "save", s(store.saveOf(g, viewerId)), "is_new", "0", "set_name", s(g.set_name),
                "header_image_url", s(g.header_image_url), "group_type", s(g.group_type),
                "school_id", s(g.school_id), "class_id", s(g.class_id), "grade_id", s(g.grade_id),
                "members", m);
    }

    public static JsonArray groups(List<GroupRec> list, Store store) {
        return groups(list, store, null);
    }

    public static JsonArray groups(List<GroupRec> list, Store store, String viewerId) {
        JsonArray a = new JsonArray();
        for (GroupRec g : list) {
            a.add(group(g, store, viewerId));
        }
        return a;
    }
}
