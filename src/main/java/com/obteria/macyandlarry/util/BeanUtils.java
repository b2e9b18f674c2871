/*
 * Static helpers that split a comma-separated id string into a mutable list and test whether a
 * collection has elements.
 */
package com.obteria.macyandlarry.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能描述(数据解析工具类)
 */
public class BeanUtils {

    private final static String SPLIT_SYMBOL = ",";

    /**
     * 功能描述： 根据","分割传入种类ID，返回一个id 的list
     *
     * @param types 种类id
     * @return List<String> id 的list
     */
    public static List<String> idsToList(String types) {
        try {
            List<String> resuList;
            // Null or empty input gives an empty list, never null.
            if (TextUtils.isEmpty(types)) {
                resuList = new LinkedList<String>();
            } else {
                // TextUtils.split keeps trailing empty strings: "1,2," gives ["1","2",""].
                String[] split = TextUtils.split(types, SPLIT_SYMBOL);
                List<String> asList = Arrays.asList(split);
                // Copied into a LinkedList because Arrays.asList is fixed-size, so callers can add
                // and remove.
                resuList = new LinkedList<String>();
                resuList.addAll(asList);
            }
            return resuList;
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<String>();
        }
    }

    /**
     * param c 用于检测的集合
     * return true:不为空，false:为空
     */
    public static boolean noEmptyList(Collection c) {
        // Null and empty both give false.
        return c != null && c.size() > 0;
    }
}
