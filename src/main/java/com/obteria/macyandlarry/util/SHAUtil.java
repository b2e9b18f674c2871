/*
 * Hashes text to lowercase hex with a named MessageDigest, and builds a request signature by
 * hashing a joined string that itself holds a hash of the password. Nothing here throws. encrypt
 * logs a failure and returns "", and that "" then goes into the signature string unchanged.
 */
package com.obteria.macyandlarry.util;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 功能描述:SHA 摘要与请求安全签名
 */
public class SHAUtil {

    private SHAUtil() {
    }

    /**
     * 按算法名(如 "sha-1")求 text 的 UTF-8 字节摘要，输出小写十六进制；text 为 null 或算法不存在时返回 ""
     */
    public static String encrypt(String text, String algorithm) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masks the signed byte to 0–255: byte -1 becomes 255 and prints as "ff".
                int v = b & 0xFF;
                // toHexString drops leading zeros, so byte 10 alone would print "a"; padding keeps
                // every byte at two characters, giving 40 characters for SHA-1.
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }
    }

    /**
     * 安全签名 security_sign：
     * sha1(小写登录名 + "_" + sha1(密码) + "_2_" + 设备id + "_" + 时间 + "_")，"2" 为客户端类型(Android)。
     * 密码按调用处传入的形式参与(原文或 MD5)。
     */
    public static String generateCode(String userName, String password, String deviceId, long time) {
        // With user "Ab", device "d1" and time 5, the joined text is "ab_" + sha1(password) +
        // "_2_d1_5_", which is then hashed again; the trailing "_" is part of the signed text.
        String joinString = StringUtil.getNotNullStr(userName).toLowerCase(Locale.getDefault()) + "_"
                + encrypt(password, "sha-1") + "_" + "2" + "_" + deviceId + "_" + time + "_";
        return encrypt(joinString, "sha-1");
    }
}
