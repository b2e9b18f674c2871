/*
 * Integer codes for message kinds. Codes 1 to 20 name content kinds, and several of 11 to 20 match
 * Constants.GroupTreeType in value. The hundreds groups are system events: 2xx is group
 * membership, 3xx group settings, 4xx sign-in, and 5xx homework, leave and notice notifications.
 * Codes 15 and 16 are not defined here.
 */
package com.obteria.macyandlarry.config;

/**
 * 消息类型
 */
public class MessageType {

    /** 普通消息类型 */
    public static final int COMMON = 1;
    /** 图片消息类型 */
    public static final int PICTURE = 2;
    /** 音频消息类型 */
    public static final int AUDIO = 3;
    /** 多媒体消息类型 */
    public static final int MEDIA = 4;
    /** 推荐消息 */
    public static final int RECOMMEND = 5;
    /** 通知消息 */
    public static final int NOTICE = 6;
    /** 家校作业消息 */
    public static final int HOME_WORK = 7;
    /** 请假消息 */
    public static final int QING_JIA = 8;
    /** 课评论作业消息 */
    public static final int KE_PING_LUN_ZUOYE = 9;
    /** 课评论通知消息 */
    public static final int KE_PING_LUN_TONGZHI = 10;
    /** 老师推荐 */
    public static final int TEACHER_RECOMMEND = 11;
    /** 平安通 */
    public static final int PING_AN_TONG = 12;
    /** 消息提醒 */
    public static final int MESSAGE_TIP = 13;
    /** LBS */
    public static final int LBS = 14;
    /** 学校号 学校号推送*/
    public static final int XUEXIAOHAO = 17;
    /**作业训练*/
    public static final int HOMEWORK_ONLINE = 18;
    /**必修课*/
    public static final int BI_XIU_KE = 19;
    /** 订购*/
    public static final int DINGGOU = 20;
    /** 家长公共第一组 */
    /**
     * 路径消息
     */
    public static final int PATH_MESSAGE = 501;
    /**
     * 家长交作业
     */
    public static final int NOTIFY_JIA_ZHANG_JIAO_ZUO_YE = 502;
    /**
     * 老师批改作业
     */
    public static final int NOTIFY_LAO_SHI_PI_GAI_ZUOYE = 503;
    /**
     * 作业评优
     */
    public static final int NOTIFY_ZUO_YE_PING_YOU = 504;
    /**
     * 作业评论列表
     */
    public static final int NOTIFY_ZUO_YE_PING_LUN_LIST = 505;
    /**
     * 请假修改 通知
     */
    public static final int NOTIFY_QING_JIA_UPDATE = 506;
    /**
     * Reply notification for a leave request; it follows 506, the leave-request update.
     */
    public static final int NOTIFY_QING_JIA_HUIFU = 507;
    /**
     * Notice comment notification; 508 sits between the leave codes and 509, the single-homework
     * correction.
     */
    public static final int NOTIFY_NOTICE_COMMENT = 508;
    /**
     * 老师单独批改一个作业
     */
    public static final int NOTIFY_THECHER_CORRECT_ONE = 509;
    /** 公共第四组 报道 */
    /**
     * 签到签退
     */
    public static final int SIGN_UPDATE = 402;
    /** 公共第二组*/
    /** 加入组 */
    public static final int JOIN_GROUP = 202;
    /** 退出组 */
    public static final int DELETE_GROUP = 203;
    /** 公共第三组 群信息设置*/
    /**
     * 群名称
     */
    public static final int RENAME_GROUP = 302;

}
