/*
 * Central constants for cache directories, page sizes, chat type codes, heartbeat timing, and
 * integer codes for group-tree and address-book entries. CACHE_DIR is read from external storage
 * once, when the class initialises, so later storage changes do not alter it or CACHE_PATH. The
 * heartbeat values are milliseconds: 5 * 60 * 1000 is 300000, or five minutes, and the check
 * interval is ten seconds.
 */
package com.obteria.macyandlarry.config;

import android.os.Environment;

import com.valrivel.common.http.config.RequestConfig;

public class Constants {

    /** 缓存根目录 */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** 应用缓存目录 */
    public static final String UNXIN = "unxin";
    /** 应用缓存目录 */
    public static final String CACHE_PATH = CACHE_DIR + "/" + UNXIN;
    /** 音频缓存目录 */
    public static final String RES_AUDIO_PATH = "/unxin/audio/";
    /** 资源缓存目录 */
    public static final String RES_CACHE_PATH = "/unxin/resources/";
    /**
     * 图片缓存路径
     */
    public static final String IMAGE_PATH = "/unxin/images/";

    /**
     * 缩略图缓存路径
     */
    public static final String IMAGE_CACHE_PATH_THUMBNAIL = "/unxin/images/thumbnail/";

    /**
     * 原图缓存路径
     */
    public static final String IMAGE_CACHE_PATH_ORIGINA = "/unxin/images/origina/";
    /**
     * 网络超时时间
     */
    public static final int NET_TIME_OUT = RequestConfig.DEFAULT_TIME_OUT;
    /**
     * 获取推荐数限定条数
     */
    public static final int LIMIT_NUM_RECOMMAND = 6;
    /**
     * 班级圈列表分布加载每页展示的条按
     */
    public static final int LIMIT_NUM_BJQ = 30;
    /**
     * 读取消息记录每页条数
     */
    public static final int LIMIT_NUM_MSG = 10;
    /**
     * 单聊会话类型
     */
    public static final String SINGLE_CHAT = "1";
    /**
     * 组聊会话类型
     */
    public static final String GROUP_CHAT = "2";
    /**
     * 班级圈缓存最大条目数
     */
    public static final int BJQ_CACHE_MAX = 50;

    /** 心跳间隔时间 */
    public static final long HEART_INTERVAL = 5 * 60 * 1000;
    /** 心跳检测时间间隔 */
    public static final long HEART_CHECK_INTERVAL = 10000;

    /**
     * Codes 11 to 20 here match the MessageType codes of the same name in value: TEACHER_RECOMMEND
     * 11, PING_AN_TONG 12, MESSAGE_TIP 13, LBS 14, XUEXIAOHAO 17, HOMEWORK_ONLINE 18 and DINGGOU
     * 20.
     */
    public static final class GroupTreeType {
        /** 老师推荐 */
        public static final int TEACHER_RECOMMEND = 11;
        /** 添加群成员 */
        public static final int ADD_GROUP_MEMBERS = 10;
        /** 消息模板 */
        public static final int MESSAGE = 9;
        public static final int NOTECTS = 6;
        public static final int HOMEWORK = 7;
        public static final int chengjisign = 8;
        public static final int EXPERT_RECOMMEND = 5;
        public static final int LBS = 14;
        public static final int MESSAGE_TIP = 13;
        public static final int PING_AN_TONG = 12;
        public static final int BANJIQUAN = 16;//班级圈
        public static final int XUEXIAOHAO = 17;//学校号
        public static final int HOMEWORK_ONLINE = 18;//作业训练
        public static final int QINGJIA = 19;//请假
        public static final int DINGGOU = 20;//订购
        public static final int chuqinjilusign = 15;//出勤记录
        /**
         * Holds 19, the same value as QINGJIA and as MessageType.BI_XIU_KE, so a comparison cannot
         * tell it from QINGJIA.
         */
        public static final int BIXIUKE = 19;

    }

    /**
     * Five consecutive codes from 8196 to 8200, far above the group tree codes, so the two sets
     * never overlap.
     */
    public static final class AddressType {
        public static final int lianXiRen = 8196;
        public static final int jiaZhangZu = 8197;
        public static final int tongXunLu = 8198;
        public static final int jiaoShiZu = 8199;
        public static final int woDeQunZu = 8200;
    }

    /** 客户端定制跳转类型 */
    public static final class ClientCustomType {
    }

}
