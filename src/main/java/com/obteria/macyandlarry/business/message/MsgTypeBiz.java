package com.obteria.macyandlarry.business.message;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.io.File;
import java.util.Map;

/**
 * Push codes come in two ranges, 101–119 for personal and 121–139 for group messages. Both map to
 * the same message_type by dropping the offset, e.g. "107" and "127" both give "7".
 */
public class MsgTypeBiz {

    /**
     * Deletable types are 0, 8, 15, 16 and 17. getChuqinjilusign() returns 15, so 15 is
     * effectively listed twice.
     */
    public boolean canDelete(int message_type) {
        return message_type == 0 ||
                message_type == MsgTypeBiz.getChuqinjilusign() ||
                message_type == 17 ||
                message_type == 16 ||
                message_type == 15 ||
                message_type == 8;
    }

    public static int getChuqinjilusign() {
        return 15;
    }

    /**
     * Returns 8, the same value used for leave messages in getJiaXiaoTitle.
     */
    public static int getChengjisign() {
        return 8;
    }

    /**
     * 根据消息类型 得到家校消息名字
     */
    public static String getJiaXiaoTitle(int msgtype) {
        // Unlisted types, including chat types 1–4 and 14, fall back to this title.
        String name = "系统消息";
        if (msgtype == 5) {
            name = "每日推荐";
        } else if (msgtype == 6) {
            name = "提醒";
        } else if (msgtype == 7) {
            name = "作业";
        } else if (msgtype == 8) {
            // Type 8 needs a logged-in user here, because isTeacher() is called on the result
            // without a null check. Teachers see 批假 and everyone else sees 请假.
            User user = ProcessUtil.getUser(UxinApplication.getContext());
            if (user.isTeacher()) {
                name = "批假";
            } else {
                name = "请假";
            }
        } else if (msgtype == 9) {
            name = "作业";
        } else if (msgtype == 10) {
            name = "通知";
        } else if (msgtype == 11) {
            name = "学习任务";
        } else if (msgtype == 12) {
            name = "平安通";
        } else if (msgtype == 13) {
            name = "消息提醒";
        } else if (msgtype == 17) {
            name = "学校号";
        } else if (msgtype == 16) {
            name = "班级圈";
        } else if (msgtype == getChuqinjilusign()) {
            name = "出勤记录";
        } else if (msgtype == 18) {
            name = "作业";
        } else if (msgtype == 19) {
            name = "必修课";
        } else if (msgtype == 20) {
            name = "订购通知";
        }
        return name;
    }

    /**
     * code fix_type 自定义
     */
    public static String getFixTypeTitle(String fixType) {
        String name = "系统消息";
        // A switch on a String throws NullPointerException when fixType is null.
        switch (fixType) {
            case "1":
                name = "学生考勤";
                break;
            case "2":
                name = "班级圈";
                break;
            case "4":
                name = "成绩信息";
                break;
            case "3":
                name = "学校号";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 消息处理，编码判断是不是系统推荐<code>自定义格式</code>
     */
    public static boolean isXitongTuiJianByCode(String codetype) {
        // Only 105 matches. The group code 125 maps to the same message_type 5 but returns false
        // here.
        return StringUtil.parseInt(codetype) == 105;
    }

    /**
     * 消息处理，消息接收。接收时业务消息类型是系统推荐类型<code>业务消息类型为>=5认为是自定义格式</code>
     *
     * @param messageType 业务消息类型
     * @return 是否业务消息为系统推荐(>=5)
     */
    public static boolean isXitongTuiJianByMessageType(String messageType) {
        // Every type from 5 up counts, so homework, leave and notice types (7–20) also return
        // true.
        return StringUtil.parseInt(messageType) >= 5;
    }


    /**
     * 判断消息是否为聊天消息
     */
    public static boolean isChat(int message_type) {
        return 1 == message_type ||
                2 == message_type ||
                3 == message_type ||
                4 == message_type;
    }

    /**
     * 判断消息是否为作业
     */
    public static boolean isHomeWork(int message_type) {
        return 7 == message_type || 18 == message_type;
    }

    /**
     * 判断消息是否为家校通
     */
    public static boolean isNotice(int message_type) {
        return 6 == message_type || 12 == message_type;
    }

    /**
     * 是否为个人消息的系统推荐
     */
    public static boolean isXitongTuiJianGeRenXiaoXi(String code) {
        boolean reb = false;
        // Inclusive range: 105 to 111 is personal. The group counterpart below is 125 to 131.
        if (StringUtil.parseInt(code) >= 105
                && StringUtil.parseInt(code) <= 111) {
            reb = true;
        }
        return reb;
    }

    /**
     * 是否为群组消息的系统推荐
     */
    public static boolean isXitongTuiJianQunZuXiaoXi(String code) {
        boolean reb = false;
        if (StringUtil.parseInt(code) >= 125
                && StringUtil.parseInt(code) <= 131) {
            reb = true;
        }
        return reb;
    }

    /**
     * 消息类型 对应 message_type
     */
    public static String convert2MsgType(String notifitype) {
        String restr = notifitype;
        // equals is called on the argument, so null input throws. Codes not listed come back
        // unchanged, e.g. "501" or "120" or "5". "141" maps to "1" like "101", and "142" maps to
        // "1" like "121".
        if (notifitype.equals("101")
                || notifitype.equals("121")) {
            restr = "1";
        } else if (notifitype.equals("102")
                || notifitype.equals("122")) {
            restr = "2";
        } else if (notifitype.equals("103")
                || notifitype.equals("123")) {
            restr = "3";
        } else if (notifitype.equals("104")
                || notifitype.equals("124")) {
            restr = "4";
        } else if (notifitype.equals("105")
                || notifitype.equals("125")) {// 系统推荐
            restr = "5";
        } else if (notifitype
                .equals("106")
                || notifitype
                .equals("126")) {// 提醒
            restr = "6";
        } else if (notifitype
                .equals("107")
                || notifitype
                .equals("127")) {// 作业
            restr = "7";
        } else if (notifitype.equals("108")
                || notifitype
                .equals("128")) {// 请假
            restr = "8";
        } else if (notifitype
                .equals("109")
                || notifitype
                .equals("129")) {// 作业
            restr = "9";
        } else if (notifitype
                .equals("110")
                || notifitype
                .equals("130")) {// 通知
            restr = "10";
        } else if (notifitype
                .equals("111")
                || notifitype
                .equals("131")) {// 学习任务
            restr = "11";
        } else if (notifitype.equals("112")
                || notifitype
                .equals("132")) {// 平安通
            restr = "12";
        } else if (notifitype.equals("113")
                || notifitype
                .equals("133")) {// 消息提醒
            restr = "13";
        } else if (notifitype
                .equals("114")
                || notifitype
                .equals("134")) {
            restr = "14";
        } else if (notifitype
                .equals("117")
                || notifitype
                .equals("137")) {// 学校号
            restr = "17";
        } else if (notifitype
                .equals("118")
                || notifitype
                .equals("138")) {
            restr = "18";
        } else if (notifitype
                .equals("119")
                || notifitype
                .equals("139")) {// 必修课
            restr = "19";
        } else if (notifitype.equals("501")) {
            restr = "501";
        } else if (notifitype.equals("141")) {
            restr = "1";
        } else if (notifitype.equals("142")) {
            restr = "1";
        } else if (notifitype.equals(502)) {
            restr = StringUtil.getNotNullStr(502);
        } else if (notifitype.equals(503)) {
            restr = StringUtil.getNotNullStr(503);
        } else if (notifitype.equals(504)) {
            restr = StringUtil.getNotNullStr(504);
        } else if (notifitype.equals(505)) {
            restr = StringUtil.getNotNullStr(505);
        } else if (notifitype.equals(506)) {
            restr = StringUtil.getNotNullStr(506);
        } else if (notifitype.equals(507)) {
            restr = StringUtil.getNotNullStr(507);
        }
        return restr;
    }

    /**
     * 返回messge_type
     *
     * @param subjecttype 从服务器过来int类型
     */
    public static String getMessageTypeBySubjectType(String subjecttype, Map<String, File> files) {
        String restr = "1";
        // Any type below 5, including non-numeric input, gives "1", e.g. "3" gives "1" and "9"
        // gives "9".
        if (StringUtil.parseInt(subjecttype) < 5) {//小于5时类型为1；
            if (files != null) {
                restr = "1";
            }
        } else {
            restr = subjecttype;
        }
        return restr;
    }

    /**
     * 是否为个人消息
     */
    public static boolean isGeRenXiaoXi(String code) {
        boolean reb = false;
        int codeValue = StringUtil.parseInt(code);
        // && binds tighter than ||, so the result is 101–111 without 105, or 141, or 113. Together
        // with the branches below, personal codes are 101–111 except 105, plus 113, 114, 117, 118,
        // 119 and 141.
        if (StringUtil.parseInt(code) >= 101
                && StringUtil.parseInt(code) <= 111
                && StringUtil.parseInt(code) != 105
                || StringUtil.parseInt(code) == 141 || StringUtil.parseInt(code) == 113) {
            reb = true;
        } else if (118 == codeValue || 114 == codeValue || 117 == codeValue) {
            reb = true;
        } else if (119 == codeValue) {
            reb = true;
        } else if (108 == codeValue || 109 == codeValue || 110 == codeValue) {
            reb = true;
        }
        return reb;
    }

    /**
     * 是否为群组消息
     */
    public static boolean isQunZuXiaoXi(String code) {
        boolean reb = false;
        int codeValue = StringUtil.parseInt(code);
        // Group codes are 121–131, which includes the system recommendation 125, plus 133, 134, 137,
        // 138, 139 and 142. Personal code 105 is excluded above, but 125 is included here.
        if (StringUtil.parseInt(code) >= 121
                && StringUtil.parseInt(code) <= 131
                || StringUtil.parseInt(code) == 142 || StringUtil.parseInt(code) == 133) {
            reb = true;
        } else if (138 == codeValue || 134 == codeValue || 137 == codeValue) {
            reb = true;
        } else if (139 == codeValue) {
            reb = true;
        }
        return reb;
    }
}
