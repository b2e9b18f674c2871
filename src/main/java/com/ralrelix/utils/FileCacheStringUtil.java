/*
 * Provides regex extraction of capture group 1 and lenient integer parsing that falls back to a
 * default. getMatchedString takes the first entry of getMatchedStringList, and the parseInt
 * overloads all end in the two-argument version.
 */
package com.ralrelix.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class FileCacheStringUtil {

    /**
     * 获取正则完全匹配的一个字符串，如果有多个则获取第一个
     *
     * @param src        查找字符串
     * @param patternStr 正则表达式
     * @return
     */
    public static String getMatchedString(String src, String patternStr) {
        // Returned unchanged when there is no match.
        String reStr = "";
        List<String> list = getMatchedStringList(src, patternStr);
        if (list != null) {
            if (list.size() > 0) {
                reStr = list.toArray()[0].toString();

            }
        }

        return reStr;
    }

    public static int parseInt(Object s) {
        if (s != null) {
            // Accepts any object through toString, e.g. Integer 5 becomes "5" and then 5; null
            // gives 0.
            return parseInt(s.toString(), 0);
        }
        return 0;
    }

    /**
     * 将字符串转为整型(默认值)
     *
     * @return
     */
    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    /**
     * 将字符串转为整型(默认值)
     *
     * @param s        字符串
     * @param defValue 出错用的默认值
     * @return 成功返回转成的整型， 失败返回 defValue
     */
    public static int parseInt(String s, int defValue) {
        int rt = 0; // 返回值
        // Trimming lets " 42 " parse to 42, while "4.2", "abc" or a null string fall through to
        // defValue.
        try {
            // 使用默认方法判断
            rt = Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // 格式错误
            rt = defValue;
        } catch (NullPointerException e) {
            rt = defValue;
        } catch (Exception e) {
            rt = defValue;
        }
        return rt;
    }


    /**
     * 获取正则完全匹配的字符串列表(如果有多个则拼接在列表中)
     *
     * @param src        查找字符串
     * @param patternStr 正则表达式
     * @return
     */
    public static List<String> getMatchedStringList(String src, String patternStr) {
        Pattern pattern = Pattern.compile(patternStr);
        Matcher m = pattern.matcher(src);
        ArrayList listMatched = new ArrayList();
        while (m.find()) {
            // The pattern must have at least one capture group or group(1) throws; e.g. src "a1b2"
            // with pattern "(\\d)" yields ["1","2"], and an unmatched optional group adds null.
            String result = m.group(1);
            listMatched.add(result);

        }
        return listMatched;
    }

}
