/*
 * Stateful 3DES helper: three setters fill the key, direction and text, then Vcom3DESChiper runs
 * one encryption or decryption with those fields and returns "" on any failure. The fields persist
 * between calls, so a reused instance keeps its last key and mode. The fields are unsynchronized,
 * so one instance should not be used by several threads at once.
 */
package com.obteria.macyandlarry.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 功能描述:3DES 加解密(DESede/ECB/PKCS5Padding，密文为 Base64)
 * <p>
 * 用法：setKeyStr(密钥) → setIsEncrypt(1 加密 / 其他 解密) → setMessage(明文或 Base64 密文) → Vcom3DESChiper()。
 * 密钥取 UTF-8 字节的前 24 个，不足 24 个时补 0。
 */
public class Des3Util {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    private String keyStr;
    /**
     * Defaults to encryption; any value other than 1 means decryption.
     */
    private int isEncrypt = 1;
    private String message;

    public void setKeyStr(String keyStr) {
        this.keyStr = keyStr;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 按设置加密或解密 message，失败(无密钥、无内容、密文不合法)时返回 ""
     */
    public String Vcom3DESChiper() {
        if (keyStr == null || message == null) {
            return "";
        }
        try {
            // The key is counted in UTF-8 bytes, not characters. Eight three-byte characters fill
            // all 24 bytes, a longer key is cut to 24 bytes, and a shorter one is padded with zero
            // bytes.
            byte[] keyBytes = Arrays.copyOf(keyStr.getBytes("UTF-8"), 24);
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (isEncrypt == 1) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // PKCS5 pads to the 8-byte block, so a 10-byte message becomes 16 cipher bytes and
                // then a 24-character Base64 string without line breaks.
                byte[] out = cipher.doFinal(message.getBytes("UTF-8"));
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
                // Base64.DEFAULT decoding accepts input with or without line breaks. A wrong key
                // normally fails the padding check in doFinal, so the catch returns "".
                byte[] out = cipher.doFinal(Base64.decode(message, Base64.DEFAULT));
                return new String(out, "UTF-8");
            }
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }
    }
}
