/*
 * Hashes UTF-8 bytes through StringUtil.MD5Encoding, then lower-cases with Locale.US so the result
 * never depends on device locale.
 */
package com.obteria.macyandlarry.util;

import java.util.Locale;

/**
 * 功能描述:MD5 摘要，即 StringUtil.MD5Encoding(UTF-8 字节)，输出 32 位小写十六进制(发给服务器的形式)
 */
public class Md5Util {

    private Md5Util() {
    }

    /**
     * src 为 null 时返回 ""
     */
    public static String getMD5(String src) {
        if (src == null) {
            return "";
        }
        return StringUtil.MD5Encoding(src, "UTF-8").toLowerCase(Locale.US);
    }
}
