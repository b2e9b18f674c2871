/*
 * Null-tolerant string helpers: trimming, numeric parsing with fallback values, truncation by byte
 * width, binary and decimal conversion, regex matching and validation, URL encoding, DNS lookup
 * and MD5 hex digests. Most methods catch their own exceptions and return a fallback instead of
 * throwing. The fallback differs by method ("", 0, -1, "ERROR" or the caller's default), so each
 * one must be known at the call site. The truncation methods count any char above 0xFF as two
 * bytes, through getByteLength and isDoubleByte.
 */
package com.valrivel.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理类
 *
 */
public class StringUtil {

    /**
     * 处理可能为null的对象
     *
     * @param s
     * @return
     */
    public static String getNotNullStr(Object s) {
        // Calls toString before trimming, so any object works; only null maps to "".
        return (s == null) ? "" : s.toString().trim();
    }

    /**
     * 处理可能为null的字符串
     *
     * @param s
     * @return
     */
    public static String getNotNullStr(String s) {
        return (s == null) ? "" : s.trim();
    }

    /**
     * 验证身份证号码（18位）
     *
     * @param input 待验证字符串
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isIdCard(String input) {
        // Matches exactly 17 digits followed by a digit or an uppercase X, with no further checks.
        // A null input throws NullPointerException from the matcher.
        String check = "((^\\d{17}([0-9]|X)$))";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(input);
        return matcher.matches();
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    public static String getNotNullStr(String s, String defaultValue) {
        // Only null gets the default; an empty or blank string comes back as "".
        return (s != null) ? s.trim() : defaultValue;
    }

    public static String parseInteger(Integer i) {
        return i == null ? "" : i.toString();
    }

    /**
     * 将传入的字符串转换成整型数字，当字符串不合法时返回0
     *
     * @param s
     * @return
     */
    public static int parseInt(Object s) {
        return (s != null) ? parseInt(s.toString(), 0) : 0;
    }

    /**
     * 将传入的字符串转换成整型数字，当字符串不合法时返回0
     *
     * @param s
     * @return
     */
    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    /**
     * 将传入的字符串转换成整型数字，当字符串不合法时返回def默认值
     * 注意：null不是"",null会返回def默认值
     * @param s
     * @param defaultValue
     * @return
     */
    public static int parseInt(String s, int defaultValue) {
        int rt;
        try {
            // Whitespace around the digits is allowed, e.g. " 42 " gives 42. "4.2" or a null
            // string falls back to defaultValue.
            rt = Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            rt = defaultValue;
        } catch (Exception e) {
            rt = defaultValue;
        }
        return rt;
    }

    /**
     * 将传入的字符串转换成长整型数字，当字符串不合法时返回-1
     *
     * @param obj
     * @return
     */
    public static long parseLong(Object obj) {
        long reLong = -1;
        try {
            // A whole-number string parses directly. Otherwise the value is retried as a double
            // and truncated toward zero, e.g. "12.9" gives 12 and "-3.7" gives -3. Null, empty or
            // non-numeric input returns -1.
            reLong = Long.parseLong(StringUtil.getNotNullStr(obj));
        } catch (Exception e) {
            if (obj != null && !obj.toString().equals("")) {
                try {
                    double salesAmountD = Double.valueOf(obj.toString());
                    long salesAmount = (long) salesAmountD;
                    reLong = salesAmount;
                } catch (NumberFormatException ex) {
                    // doNothing
                }
            }
        }
        return reLong;
    }

    /**
     * 将传入的字符串转换成单精度浮点数，当字符串不合法时返回-1
     *
     * @param obj
     * @return
     */
    public static float parseFloat(Object obj) {
        float reFloat = -1;
        try {
            // Failures return -1, whereas parseDouble below returns 0 on failure.
            reFloat = Float.valueOf(StringUtil.getNotNullStr(obj));
        } catch (Exception e) {
            if (obj != null && !obj.toString().trim().equals("")) {
                try {
                    double salesAmountD = Double.valueOf(obj.toString());
                    float salesAmount = (float) salesAmountD;
                    reFloat = salesAmount;
                } catch (NumberFormatException ex) {
                    // doNothing
                }
            }
        }
        return reFloat;
    }

    /**
     * 将传入的字符串转换成双精度浮点数，当字符串不合法时返回0
     *
     * @param obj
     * @return
     */
    public static double parseDouble(Object obj) {
        double red = 0.00d;

        try {

            // Any failure, including null or empty input, leaves 0.0.
            red = Double.valueOf(StringUtil.getNotNullStr(obj));

        } catch (Exception e) {

        }

        return red;
    }

    /**
     * 计算字符串的字节长度，双字节字符计为2
     *
     * @param source
     * @return
     */
    private static int getByteLength(String source) {
        int len = 0;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            int highByte = c >>> 8;
            // A char whose high byte is nonzero, i.e. above 0xFF, counts as 2, so "a中" measures 3.
            len += highByte == 0 ? 1 : 2;
        }
        return len;
    }

    /**
     * 处理字符串长度
     *
     * @param source 源字符串
     * @param len    目标长度
     * @return
     */

    public static String getSubStr(String source, int len) {

        // Appends "." when the string is truncated.
        return getSubStr(source, len, ".");

    }

    /**
     * 判断字符是否是双字节字符
     *
     * @param c
     * @return
     */
    private static boolean isDoubleByte(char c) {
        return c >>> 8 != 0;
    }

    /**
     * 按字节长度截取字符串，超出时在尾部追加扩展字符串
     *
     * @param source 源字符串
     * @param len    目标字节长度
     * @param exStr  扩展字符串
     * @return
     */
    public static String getSubStr(String source, int len, String exStr) {

        String exChar = "";
        if (source == null)
            return null;
        // Strings within the limit come back unchanged, without exStr.
        if (getByteLength(source) <= len) {
            return source;
        }

        StringBuffer result = new StringBuffer();
        int i = 0;
        int j = 0;
        // The loop appends the previous char before reading the next one. This tab is therefore
        // appended on the first pass and removed again by the final trim. Trace "abcdef" with len
        // 3: i reaches 3 after reading 'c', 'c' is then appended, and the result is "abc.".
        char c = '\t';
        while ((i < len)) {
            result.append(c);
            c = source.charAt(j);
            i = (isDoubleByte(c)) ? i + 2 : i + 1;
            j++;
        }

        // When i passes len, the last char read was double-byte and would overflow the limit, so
        // it is dropped: "a中b" with len 2 gives "a.".
        if (i > len) {
            result.append(exChar);
        } else {
            result.append(c);
        }

        result.append(exStr);
        return result.toString().trim();

    }

    /**
     * 取字符串
     *
     * @param str    源字符串
     * @param beginp 开始位置 从0开始
     * @param endp   结束位置 例如abc[012] 取abc(0,3)
     * @return 错误返回ERROR
     */
    public static String getSubStr(String str, int beginp, int endp) {
        String s = "ERROR";
        try {
            // endp is clamped to the string's length, e.g. ("abc", 1, 10) gives "bc". Null or ""
            // yield "". A negative beginp, or a beginp past the clamped end, throws and the method
            // returns "ERROR".
            s = (str != null) ? (str.equals("") ? "" : str.substring(beginp,
                    (str.length() < endp) ? str.length() : endp)) : "";
        } catch (Exception e) {
            // doNothing
        }
        return s;
    }

    /**
     * 二进制字符串转十进制
     *
     * @param binaryData
     * @return
     */
    public static long binary2Decimal(String binaryData) {
        long returnLong = 0;
        if (binaryData != null) {
            int position = 0;
            for (int i = binaryData.length() - 1; i >= 0; i--) {
                // Each char minus '0' (48) is weighted by 2 to the power of its position from the
                // right, so "101" gives 4 + 0 + 1 = 5. Null gives 0.
                int tempInt = (int) binaryData.charAt(i) - 48;
                returnLong += tempInt * Math.pow(2, position);
                position++;
            }
        }
        return returnLong;
    }

    /**
     * 十进制转二进制字符串
     *
     * @param integer
     * @return
     */
    public static String decimal2Binary(int integer) {
        String string = "";
        int tempValue;
        // Zero and negative input return "" rather than "0"; 6 gives "110".
        if (integer > 0) {
            while (integer > 0) {
                tempValue = integer % 2;
                string = tempValue + string;
                integer = integer / 2;
            }
        }
        return string;
    }

    /**
     * @param srcCode 源码
     * @param desCode 目标转换值
     * @return
     */
    public static String CodeConvert(String srcCode, String desCode) {
        String rstr = "";
        try {
            rstr = new String(rstr.getBytes(srcCode), desCode);
        } catch (Exception e) {
            // doNothing
        }
        return rstr;
    }

    public static String UrlEncode(Object ob) {
        String rstr = "";

        if (ob == null) {
            rstr = "";
        } else {

            try {
                // The single-argument URLEncoder.encode uses the platform default charset.
                // Failures leave "".
                rstr = URLEncoder.encode(ob.toString());
            } catch (Exception e) {
                // doNothing
            }
        }

        return rstr;
    }

    public static String UrlDeCode(Object ob) {
        String rstr = "";

        if (ob == null) {
            rstr = "";
        } else {

            try {
                rstr = URLDecoder.decode(ob.toString());
            } catch (Exception e) {
                // doNothing
            }
        }

        return rstr;
    }

    public static String getIpByDomain(String domain) {
        String reIp = "";
        try {
            // Resolving the name may perform a blocking DNS lookup. On UnknownHostException the
            // method returns "".
            InetAddress address = InetAddress.getByName(domain);
            reIp = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return reIp;
    }

    public static String getMatchedString(String src, String patternStr) {
        String reStr = "";
        List<String> list = getMatchedStringList(src, patternStr);
        if (list != null && list.size() > 0) {
            reStr = list.toArray()[0].toString();
        }
        return reStr;
    }

    public static List<String> getMatchedStringList(String src, String patternStr) {
        // patternStr must contain at least one capturing group, since only group(1) of each match
        // is collected. For example, "id=(\\d+)" on "id=1,id=2" gives ["1", "2"].
        Pattern pattern = Pattern.compile(patternStr);
        Matcher m = pattern.matcher(src);
        String result = null;
        List<String> listMatched = new ArrayList<String>();
        while (m.find()) {
            result = m.group(1);
            listMatched.add(result);
        }
        return listMatched;
    }

    public static boolean isMobile(String mobiles) {

        // Accepts exactly 11 digits, the first of which is 1.
        Pattern p = Pattern.compile("^[1]\\d{10}$");

        Matcher m = p.matcher(mobiles);

        return m.matches();

    }

    public static String MD5Encoding(String src) {
        String md5Src = new String(src);
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset. The overload below takes the charset explicitly.
            md.update(src.getBytes());
            byte[] digest = md.digest();
            int itemp;
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, and values below 0x10 get a
                // leading zero. Each byte therefore adds exactly two uppercase hex digits, making
                // the result 32 chars.
                itemp = (digest[i] & 0xFF);
                if (itemp < 0x10) {
                    result += "0";
                }
                result += Integer.toString(itemp, 16).toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String MD5Encoding(String src, String charSet) {
        String md5Src = new String(src);
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes(charSet));
            byte[] digest = md.digest();
            int itemp;
            for (int i = 0; i < digest.length; i++) {
                itemp = (digest[i] & 0xFF);
                if (itemp < 0x10) {
                    result += "0";
                }
                result += Integer.toString(itemp, 16).toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
