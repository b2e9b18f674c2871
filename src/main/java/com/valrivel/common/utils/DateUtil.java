/*
 * Converts a date string from one SimpleDateFormat pattern to another, using the default locale.
 */
package com.valrivel.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理类
 *
 */
public class DateUtil {

    /**
     * Protected, so the class cannot be instantiated from outside its package but can still be
     * subclassed.
     */
    protected DateUtil() {
    }

    /**
     * 日期字符串格式转换，如 convert("2016-05-04 10:20:30", "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日") 得到 "2016年05月04日"
     *
     * @param date        日期字符串
     * @param fromPattern date 的格式
     * @param toPattern   目标格式
     * @return 转换后的字符串
     * @throws ParseException date 为 null 或与 fromPattern 不符
     */
    public static String convert(String date, String fromPattern, String toPattern) throws ParseException {
        if (date == null) {
            throw new ParseException("date is null", 0);
        }
        // A new formatter on every call, since SimpleDateFormat is not thread-safe. Parsing is
        // lenient by default, so month 13 in "2016-13-01" rolls over to January 2017.
        Date d = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
        return new SimpleDateFormat(toPattern, Locale.getDefault()).format(d);
    }
}
