/*
 * Defines int codes that name page kinds, for code that picks a page type by number.
 */
package com.obteria.macyandlarry.config;

public class WebType {
    /**
     * Every value in this class is distinct, so the constants can serve as switch cases. Most lie
     * between 4096 and 4121; the exceptions are KE_TANG_XUN_LIAN at 2 and PAGE_WITH_TITLE at 8738.
     */
    public static final int KUAIJIE_BEIKE = 4099;


    public static final int KECHENGBIAO = 4115;
    public static final int TONGBU_FUXUE = 4096;
    public static final int KE_TANG_XUN_LIAN = 2;
    public static final int WANG_SHANG_ZUO_YE = 4121;
    public static final int KEWAI_YUEDU = 4101;
    public static final int BAN_JI_TI_FEN = 4120;
    public static final int XUEQING_FANKUI = 4100;
    public static final int ZHOUXUE_ZHOULIAN = 4103;
    public static final int ZUOYE_XUNLIAN = 4102;
    public static final int YINGYU_TONGGBULIAN = 4104;
    public static final int ZHIFU = 4105;
    public static final int KAOSHI_ZHUANTI = 4098;
    public static final int CUOTIBEN = 4112;
    public static final int PWD_MODIFY = 4113;
    public static final int PARENT_FRIEND = 4114;//亲友笔记
    public static final int XUESHENG_KAOQIN = 4116;// 学生考勤帮助
    public static final int HELP_FEED_BACK = 4117; // 帮助反馈

    public static final int PAGE_WITH_TITLE = 8738;



}
