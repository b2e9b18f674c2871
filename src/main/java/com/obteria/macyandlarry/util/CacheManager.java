/*
 * Static accessors over preferences for per-user cached values: template version, home version,
 * student info and two kinds of authentication info. Each key is the current user's id followed by
 * a fixed suffix, and the user is looked up on every call through ProcessUtil. Objects are stored
 * as Gson JSON, and clearing writes an empty string, which readers treat as absent. Auth info is
 * stamped with createdTime on save, and readers return null once isExpired reports true.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.valrivel.common.utils.GsonUtil;

/**
 * 功能描述(作用于各种缓存管理)
 */
public class CacheManager {
    private static Context mcontext;


    static {
        // The context is taken once when the class loads, from UxinApplication.
        mcontext = UxinApplication.getContext();
    }

    public static int getTplVersion(){
        // The key is the user id plus a suffix, so id "u1" reads "u1tpl_version".
        return PreferencesUtils.getInt(mcontext, ProcessUtil.getUser(mcontext).getUserId()+"tpl_version");
    }

    public static void setTplVersion(int tplVersion){
        PreferencesUtils.putInt(mcontext, ProcessUtil.getUser(mcontext).getUserId()+"tpl_version",tplVersion);
    }
/*--------------------------------------------主页管理-------------------------------------------------*/
    /** 功能描述：设置主页版本号 */
    public static void setHomeVersion(long version){
        // Stored as a long, unlike the int template version.
        PreferencesUtils.putLong(mcontext, ProcessUtil.getUser(mcontext).getUserId()+"home_version",version);
    }

    /** 功能描述：获取主页版本号 */
    public static long getHomeVersion(){
        return PreferencesUtils.getLong(mcontext, ProcessUtil.getUser(mcontext).getUserId()+"home_version");
    }
/*--------------------------------------------学生信息管理---------------------------------------------*/

    /** 获取学号*/
    public static String getStuNum() {
        // Null when nothing is cached or reading fails.
        try {
            StudentInfo studentInfo = getStuInfo();
            if (studentInfo != null) {
                return studentInfo.studentNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 获取年级*/
    public static String getGradeCode() {
        try {
            StudentInfo studentInfo = getStuInfo();
            if (studentInfo != null) {
                return studentInfo.gradeCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 功能描述：获取学生信息(学号、年级等)  return 学生信息 */
    public static StudentInfo getStuInfo() {
        try {
            // Any exception, such as a parse failure or a null user, is printed and gives null.
            String userString = PreferencesUtils.getString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "student_info");
            if (!TextUtils.isEmpty(userString)) {
                return GsonUtil.fromJson(userString, StudentInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 功能描述：设置学生信息(学号等)  param studentInfo 学生信息 */
    public static void setStuInfo(StudentInfo studentInfo) {
        // Only the first entries of both lists are kept in the flat fields; an empty list throws
        // before anything is saved.
        studentInfo.studentNo = studentInfo.getStudentNumbers().get(0);
        studentInfo.studentCode = studentInfo.getStudyStageCode().get(0);
        PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId()+ "student_info", GsonUtil.toJson(studentInfo));
    }

    /** 清除学生缓存信息 */
    public static void clearStuInfo() {
        // Writes an empty string rather than removing the key, and getStuInfo treats that as
        // absent.
        PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "student_info", "");
    }

/*------------------------------------------认证信息缓存管理-------------------------------------------*/
    /** 功能描述：获取ssoAuthInfo */
    public static SSOAuthInfo getAuthorInfo() {
        try {
            String userString = PreferencesUtils.getString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "web_authenticate");
            if (!TextUtils.isEmpty(userString)) {
                SSOAuthInfo ssoAuthInfo = GsonUtil.fromJson(userString, SSOAuthInfo.class);
                // An expired entry returns null but stays stored until it is cleared or
                // overwritten.
                if (ssoAuthInfo != null && !ssoAuthInfo.isExpired()) {
                    return ssoAuthInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**  功能描述: 设置ssoAuthInfo  param authorInfo  ssoAuthInfo */
    public static void setAuthorInfo(SSOAuthInfo authorInfo) {
        // Stamps the passed object with the current time before storing it.
        authorInfo.createdTime = System.currentTimeMillis();
        PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId()+ "web_authenticate", GsonUtil.toJson(authorInfo));

    }

    /** 功能描述：清除ssoAuthInfo */
    public static void clearAuthorInfo() {
        PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "web_authenticate", "");
    }

    /** 功能描述：获取timAuthInfo */
    public static TimAuthInfo getTimAuthorInfo() {
        // Only this reader checks for a missing user before building the key.
        if (ProcessUtil.getUser(mcontext) == null){
            return null;
        }
        try {
            String userString = PreferencesUtils.getString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "tim_authenticate");
            if (!TextUtils.isEmpty(userString)) {
                TimAuthInfo timAuthInfo = GsonUtil.fromJson(userString, TimAuthInfo.class);
                if (timAuthInfo != null && !timAuthInfo.isExpired()) {
                    return timAuthInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**  功能描述: 设置timAuthInfo   param authorInfo  timAuthInfo */
    public static void setTimAuthorInfo(TimAuthInfo authorInfo) {
        // Stamped the same way as setAuthorInfo.
        authorInfo.createdTime = System.currentTimeMillis();
        PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId()+ "tim_authenticate", GsonUtil.toJson(authorInfo));

    }

    /** 功能描述：清除timAuthInfo */
    public static void clearTimAuthorInfo() {
        PreferencesUtils.putString(mcontext, ProcessUtil.getUser(mcontext).getUserId() + "tim_authenticate", "");
    }
/*-----------------------------------------------------------------------------------------------------*/
}
