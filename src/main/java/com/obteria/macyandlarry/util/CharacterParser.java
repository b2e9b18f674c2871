/*
 * Singleton that maps each character of a string to one uppercase sort-key character in a single
 * pass. ASCII letters and digits are kept in upper case, ASCII whitespace is dropped, and other
 * ASCII becomes '#'. Each non-ASCII character is encoded as GBK and looked up by its two-byte code
 * in a sorted range table.
 */
package com.obteria.macyandlarry.util;

/**
 * 功能描述:汉字转拼音排序键
 * <p>
 * 不带拼音全表：GB2312 一级汉字(0xB0A1-0xD7F9)本就按拼音排列，按各声母首字的区位码即可得出首字母。
 * 因此 getSelling 给出的是每个字的拼音首字母(大写)，如 "张三" → "ZS"，够排序和字母索引用；
 * 二级汉字(按部首排列)和 GB2312 以外的字无法这样得出，记为 "#"。
 */
public class CharacterParser {

    /** 各首字母在 GB2312 中第一个字的区位码，末项为一级汉字的结束 */
    private static final int[] LETTER_START = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

    /** 与 LETTER_START 对应的字母(没有以 I、U、V 开头的拼音) */
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    private static CharacterParser instance = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * 排序键：英文字母转大写，数字保留，汉字取拼音首字母，空白去掉，其他字符记为 "#"；null 返回 ""
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Because the split is at ASCII, a full-width space or other non-ASCII whitespace is
            // not dropped. It goes through the GBK lookup and becomes '#' unless its code falls
            // inside the table.
            if (c < 0x80) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toUpperCase(c));
                } else if (!Character.isWhitespace(c)) {
                    sb.append('#');
                }
            } else {
                // Each char is handled on its own, so a character outside the BMP arrives as two
                // surrogate halves and yields "##".
                sb.append(getFirstLetter(c));
            }
        }
        return sb.toString();
    }

    private char getFirstLetter(char c) {
        try {
            // A character that GBK cannot encode is replaced by a single '?' byte, so the length
            // check sends it to '#'.
            byte[] bytes = String.valueOf(c).getBytes("GBK");
            if (bytes.length == 2) {
                // Java bytes are signed, so each byte is masked with 0xFF before combining; for
                // example, bytes 0xC1 and 0xA2 give 0xC1A2 instead of a negative number.
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                for (int i = 0; i < LETTERS.length; i++) {
                    // LETTER_START has one more entry than LETTERS, so i + 1 stays in bounds and
                    // the last entry only closes the final range. A code matches letter i when
                    // LETTER_START[i] <= code < LETTER_START[i + 1]. Codes below the first entry,
                    // or at or above the last, fall through to '#'.
                    if (code >= LETTER_START[i] && code < LETTER_START[i + 1]) {
                        return LETTERS[i];
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return '#';
    }
}
