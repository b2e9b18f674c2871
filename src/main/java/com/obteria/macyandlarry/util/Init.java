/*
 * Holds process-wide server hosts, database version and role codes as static fields. Hosts come
 * from string resources, first in the static initializer and again lazily in getInstance while
 * still null. loadDefaultHosts never overwrites a value already set, so hosts assigned elsewhere
 * before it runs are kept. getJIEKOU_BASE_URL builds on SERVICEIP, and the role getters map onto
 * UserType constants.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.config.UserType;
import com.renlavik.eduxin.liaoning.R;
import com.valrivel.common.BaseApp;

/**
 * 功能描述:全局配置(服务器地址、数据库版本、用户角色)
 * <p>
 * SERVICEIP / SERVICE_CHANGELIANJIE_IP 的默认值取自设置 server_api_host / server_changlianjie_host，
 * 在类加载时通过 BaseApp.getContext() 读取；那时若应用还没创建，getInstance() 会再补读一次。
 * 登录用户的域名记录(UxinApplication、SignInActivity)会覆盖它们。
 */
public class Init {

    /** API 服务器，形如 "http://host"(不带端口，调用处拼 ":80") */
    public static String SERVICEIP;

    /** 推送长连接服务器，形如 "ws://host" */
    public static String SERVICE_CHANGELIANJIE_IP;

    /** 调试开关：为 true 时 SignInActivity 从设置里取各主机地址 */
    public static boolean isDebug = true;

    /** 本地数据库版本，低于 4 的库在升级时重建 */
    public static int DATABASE_VERSION = 4;

    /** 组织名称各级之间的分隔符(String.split 按正则使用，须是单个普通字符) */
    public static String slipsign5Leval = ",";

    /**
     * Created before the static block runs, since static initializers execute in textual order;
     * the instance holds no state of its own.
     */
    private static Init instance = new Init();

    static {
        loadDefaultHosts();
    }

    private Init() {
    }

    public static Init getInstance() {
        // Retries the resource read when the class was loaded before a Context existed; once both
        // hosts are non-null this is a plain field return.
        if (SERVICEIP == null || SERVICE_CHANGELIANJIE_IP == null) {
            loadDefaultHosts();
        }
        return instance;
    }

    /**
     * 从设置读取默认主机，只补还为 null 的值；取不到 Context 时什么也不做。
     */
    private static void loadDefaultHosts() {
        Context context = BaseApp.getContext();
        // Leaves both fields null so that the next getInstance call tries again.
        if (context == null) {
            return;
        }
        try {
            if (SERVICEIP == null) {
                SERVICEIP = context.getString(R.string.server_api_host);
            }
            if (SERVICE_CHANGELIANJIE_IP == null) {
                SERVICE_CHANGELIANJIE_IP = context.getString(R.string.server_changlianjie_host);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 接口根地址，相对路径的头像、图片、音频拼在它后面，如 "http://host:80" + "/uxin/a.jpg"。
     */
    public String getJIEKOU_BASE_URL() {
        return StringUtil.getNotNullStr(SERVICEIP) + ":80";
    }

    /** 老师角色(与 User.getType() 比较)：党员 */
    public String getRoleTeacher() {
        return UserType.PARTYMEMBER;
    }

    /** 家长角色：群众(ContactApi 对 "10" 走家长流程) */
    public String getRoleParent() {
        return UserType.CROWDMEMBER;
    }

    /**
     * 学生角色。本应用的成员只有党员和群众两类，学生与家长同为群众，
     * 这样按 "学生或家长" 统计群成员时计入的是群众。
     */
    public String getRoleStudent() {
        return UserType.CROWDMEMBER;
    }

    /**
     * 群组类型是否保存成员："0" 不保存，"1" 保存。类型为空的群不保存成员；
     * 机构群(DG)要保存：通讯录树(GroupTreeDao)的成员就是它们的成员(按区域生成的虚拟群本来就没有成员)。
     */
    public static String getIsselectedValue(String groupType) {
        // Only emptiness is checked, so any non-empty type, known or not, returns "1".
        if (StringUtil.isEmpty(groupType)) {
            return "0";
        }
        return "1";
    }

    /**
     * 资源页面/家校消息标题：12/13/14 为优教资源，5555 为课程安排，其余同 MsgTypeBiz.getJiaXiaoTitle。
     */
    public static String getJiaXiaoTitle(String msgType) {
        // The four literal codes are matched before any parsing, so they never reach MsgTypeBiz;
        // every other string goes through StringUtil.parseInt.
        if ("5555".equals(msgType)) {
            return "课程安排";
        } else if ("12".equals(msgType)) {
            return "同步辅学";
        } else if ("13".equals(msgType)) {
            return "考试专题";
        } else if ("14".equals(msgType)) {
            return "课外拓展";
        }
        return MsgTypeBiz.getJiaXiaoTitle(StringUtil.parseInt(msgType));
    }
}
