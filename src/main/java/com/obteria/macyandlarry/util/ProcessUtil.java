/*
 * Keeps the logged-in User as one JSON string in the shared preference file: getUser parses it
 * back, and addUser or updateUser write it. The small update methods each read the user, change
 * one field and write the whole object back through addUser, so they do nothing when no user is
 * stored. Every read parses a fresh object and every write replaces the whole string. When two
 * copies are changed separately, the last write wins.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obteria.macyandlarry.entity.User;

import java.util.Map;

/**
 * 功能描述:当前登录用户的保存与读取
 * <p>
 * 用户以 Gson JSON 存在首选项的 {@link #KEY_CUR_USER} 下；每次 getUser 都解析出一个新对象，
 * 改了它要再 updateUser 才会保存。
 */
public class ProcessUtil {

    private static final String KEY_CUR_USER = "cur_user";

    private static Gson gson = new Gson();

    private ProcessUtil() {
    }

    /**
     * 当前登录用户，未登录(或 context 为 null)时返回 null
     */
    public static User getUser(Context context) {
        if (context == null) {
            return null;
        }
        String json = PreferencesUtils.getString(context, KEY_CUR_USER);
        // PreferencesUtils.getString returns "" for a missing key, so an empty string, not null,
        // means nobody is logged in.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A stored string that cannot be parsed as a User is logged and reported as no user.
            return gson.fromJson(json, User.class);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * 登录成功后保存用户，替换原来的记录
     */
    public static void addUser(Context context, User user) {
        if (user == null) {
            return;
        }
        PreferencesUtils.putString(context, KEY_CUR_USER, gson.toJson(user));
    }

    /**
     * 更新当前用户。新记录里为 null 的字段保留原来保存的值(如服务器资料里没有的密码、域名、同步时间)；
     * 还没有保存的用户时等同 addUser。
     */
    public static void updateUser(Context context, User user) {
        if (user == null) {
            return;
        }
        // Gson omits null fields from the tree by default, so a field missing here was null on the
        // new user. If the old record has password "p" and the new user's password is null,
        // newJson has no password key and the loop below copies "p" across.
        JsonObject newJson = gson.toJsonTree(user).getAsJsonObject();
        String oldStr = PreferencesUtils.getString(context, KEY_CUR_USER);
        if (!TextUtils.isEmpty(oldStr)) {
            try {
                JsonObject oldJson = new JsonParser().parse(oldStr).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : oldJson.entrySet()) {
                    // Only keys absent from the new record are copied, so non-null new values
                    // always win over old ones.
                    if (!newJson.has(entry.getKey())) {
                        newJson.add(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                // If the old record cannot be parsed, the new record is saved on its own and the
                // old values are dropped.
                LogUtil.e(e);
            }
        }
        PreferencesUtils.putString(context, KEY_CUR_USER, newJson.toString());
    }

    /**
     * 退出登录：删除当前用户
     */
    public static void deleteCurUserId(Context context) {
        PreferencesUtils.remove(context, KEY_CUR_USER);
    }

    /**
     * 保存当前会话 id(User.getSessionId() 读取)
     */
    public static void updateSessionId(Context context, String sessionId) {
        // Read, change, write back: without a stored user there is nothing to update and the
        // session id is not kept.
        User user = getUser(context);
        if (user != null) {
            user.setSessionId(sessionId);
            addUser(context, user);
        }
    }

    /** 保存单聊消息同步时间 */
    public static void updateP2PTime(Context context, String time) {
        User user = getUser(context);
        if (user != null) {
            user.setP2p_message_sync_at(time);
            addUser(context, user);
        }
    }

    /** 保存群聊消息同步时间 */
    public static void updateGroupTime(Context context, String time) {
        User user = getUser(context);
        if (user != null) {
            user.setGroup_message_sync_at(time);
            addUser(context, user);
        }
    }

    /** 保存公共消息同步时间 */
    public static void updatePublicTime(Context context, String time) {
        User user = getUser(context);
        if (user != null) {
            user.setPublic_message_sync_at(time);
            addUser(context, user);
        }
    }
}
