/*
 * Adds one formatter to the shared DateUtil; getCurDate formats an epoch-millisecond time in the
 * device's default time zone.
 */
package com.obteria.macyandlarry.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理类，即 com.valrivel.common.utils.DateUtil(convert)加应用用到的 getCurDate
 */
public class DateUtil extends com.valrivel.common.utils.DateUtil {

    private DateUtil() {
    }

    /**
     * 毫秒时间格式化为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurDate(long time) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe. For
        // example, 0 gives "1970-01-01 00:00:00" when the zone is UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
