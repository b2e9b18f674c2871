/*
 * Wraps one private SharedPreferences file with typed put and get calls, and adds object storage
 * that writes an object as Gson JSON under its key plus its class name under that key with a
 * suffix. Every put uses commit(), so it writes synchronously and returns whether the write
 * succeeded. getObject needs both entries that storeObject wrote, and remove deletes both. As long
 * as objects go only through these three methods, the JSON and its class name stay paired.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 功能描述:SharedPreferences 读写工具
 * <p>
 * 所有值存在同一个文件 {@link #PREFERENCE_NAME} 中。getString 对不存在的键返回 ""(不是 null)。
 */
public class PreferencesUtils {

    /** 首选项文件名，与 UxinApplication 首次运行检查所找的文件同名 */
    private static final String PREFERENCE_NAME = "com.obteria.macyandlarry_preferences";

    /** storeObject 在 key 后加此后缀保存对象的类名 */
    private static final String CLASS_SUFFIX = "_class";

    private static Gson gson = new Gson();

    private PreferencesUtils() {
    }

    /**
     * Looked up on every call rather than cached, so every method needs a non-null Context;
     * MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit() writes to disk before returning and yields false if the write failed; the other
        // put methods return the same signal.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * 不存在时返回 ""
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * 不存在时返回 defaultValue
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * 不存在时返回 -1
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static boolean putLong(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * 不存在时返回 -1
     */
    public static long getLong(Context context, String key) {
        // Delegates with -1 as the default, so a stored value of -1 looks the same as a missing
        // key; getInt has the same rule.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean remove(Context context, String key) {
        // Also removes the companion class-name entry in the same edit and commit, so removing a
        // key written by storeObject leaves nothing behind; for plain keys the extra remove
        // changes nothing.
        return getPreferences(context).edit().remove(key).remove(key + CLASS_SUFFIX).commit();
    }

    /**
     * 以 JSON 保存一个对象(连同类名)，object 为 null 时删除
     */
    public static boolean storeObject(Context context, String key, Object object) {
        if (object == null) {
            return remove(context, key);
        }
        // Both entries go into one editor and one commit, so they are written together; storing a
        // Foo under "u" writes "u" with its JSON and "u_class" with Foo's fully qualified class
        // name.
        return getPreferences(context).edit()
                .putString(key, gson.toJson(object))
                .putString(key + CLASS_SUFFIX, object.getClass().getName())
                .commit();
    }

    /**
     * 读取 storeObject 保存的对象，不存在或读不出时返回 null
     */
    public static Object getObject(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        // null defaults, not "", let a missing entry be detected; if either half is absent the
        // object counts as not stored.
        String json = sp.getString(key, null);
        String className = sp.getString(key + CLASS_SUFFIX, null);
        if (json == null || className == null) {
            return null;
        }
        try {
            // Class.forName loads the class named at store time; if that class can no longer be
            // found or the JSON no longer fits it, the exception is logged and null returned.
            return gson.fromJson(json, Class.forName(className));
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
