package com.obteria.macyandlarry.util;

import android.net.Uri;

import com.obteria.macyandlarry.config.URLHelper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 字符串处理类：parseInt/parseLong/getNotNullStr/isEmpty/getMatchedString 等继承自
 * com.valrivel.common.utils.StringUtil，这里只补应用自己的日期、URL、文件类型处理。
 */
public class StringUtil extends com.valrivel.common.utils.StringUtil {

    /**
     * 日期格式化，date 为 null 时返回 ""
     */
    public static String getDateStrFromDate(Date date, String format) {
        if (date == null) {
            return "";
        }
        // Uses the device locale, so month and day names in the pattern come out in that language.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * 按格式解析日期，为空或不合格式时返回 null
     */
    public static Date getDateFromStr(String str, String format) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            // Input is trimmed first; a mismatch throws ParseException, which is logged with the
            // input and pattern before null is returned. SimpleDateFormat is lenient by default,
            // so out-of-range fields roll over instead of failing.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(str.trim());
        } catch (Exception e) {
            LogUtil.e("日期解析失败:" + str + " | " + format);
            return null;
        }
    }

    /**
     * 毫秒时间按格式输出
     */
    public static String getFormatedDateTime(String format, long dateTime) {
        // dateTime is milliseconds since the epoch, formatted in the device's default time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(dateTime));
    }

    /**
     * 取 URL 的查询参数(值按 UTF-8 解码)，没有参数时返回空 Map
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (isEmpty(url)) {
            return params;
        }
        int start = url.indexOf('?');
        // No '?' at all, or '?' as the last character, means there is no query, so the empty map
        // is returned.
        if (start < 0 || start == url.length() - 1) {
            return params;
        }
        String query = url.substring(start + 1);
        // The fragment is cut off so that "a=1#top" gives "1" rather than "1#top".
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        String[] pairs = query.split("[&]");
        for (String pair : pairs) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without '=' becomes a key with an empty value, and keys are not decoded:
            // "x=1&y&z=" gives x→"1", y→"", z→"".
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                // URLDecoder also turns '+' into a space; a malformed escape such as "%zz" throws,
                // and the raw text is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // 解码失败时保留原值
            }
            // A repeated key keeps its last value, because put replaces the earlier one.
            params.put(key, value);
        }
        return params;
    }

    /**
     * 还原消息内容里被转义的 JSON：去掉外层引号，\" 还原为 "，HTML 实体还原为字符。
     */
    public static String convertMessageContent(String content) {
        if (isEmpty(content)) {
            return content;
        }
        String ret = content.trim();
        // The length check keeps a lone quote character from counting as both the opening and
        // closing quote.
        if (ret.length() > 1 && ret.startsWith("\"") && ret.endsWith("\"")) {
            ret = ret.substring(1, ret.length() - 1);
        }
        // Undoes JSON escaping of quotes and slashes once the outer quotes are gone.
        ret = ret.replace("\\\"", "\"").replace("\\/", "/");
        // &amp; is replaced last so that escaped entities lose only one level: "&amp;lt;" becomes
        // "&lt;", not "<".
        ret = ret.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&#39;", "'").replace("&amp;", "&");
        return ret;
    }

    /**
     * 文件类型(patternType 的结果)对应的 MIME 类型，未知时为 "*&#47;*"
     */
    public static String getMimeType(String type) {
        // null becomes "", and matching ignores case in a fixed locale, so "PNG" maps like "png".
        String t = getNotNullStr(type).toLowerCase(Locale.US);
        if ("doc".equals(t)) {
            return "application/msword";
        } else if ("docx".equals(t)) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if ("xls".equals(t)) {
            return "application/vnd.ms-excel";
        } else if ("xlsx".equals(t)) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if ("ppt".equals(t)) {
            return "application/vnd.ms-powerpoint";
        } else if ("pptx".equals(t)) {
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if ("pdf".equals(t)) {
            return "application/pdf";
        } else if ("txt".equals(t)) {
            return "text/plain";
        } else if ("htm".equals(t) || "html".equals(t)) {
            return "text/html";
        } else if ("mp3".equals(t)) {
            return "audio/mpeg";
        } else if ("mp4".equals(t)) {
            return "video/mp4";
        } else if ("3gp".equals(t)) {
            return "video/3gpp";
        } else if ("m3u8".equals(t)) {
            return "application/x-mpegURL";
        } else if ("jpg".equals(t) || "jpeg".equals(t)) {
            return "image/jpeg";
        } else if ("png".equals(t)) {
            return "image/png";
        } else if ("gif".equals(t)) {
            return "image/gif";
        } else if ("bmp".equals(t)) {
            return "image/bmp";
        }
        return "*/*";
    }

    /**
     * URL 的主机是否属于 URLHelper.VALID_DOMAINS(本身或其子域名)
     */
    /** Whether url names the same host as baseUrl (cookies go only there). */
    public static boolean isSameHost(String url, String baseUrl) {
        // Hosts are compared ignoring case; only the host counts, not scheme or port, and a URL
        // without a host or a null baseUrl gives false.
        String host = Uri.parse(url).getHost();
        return host != null && baseUrl != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }

    public static boolean isValidDomain(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String host;
        try {
            // A parse failure returns false instead of throwing.
            host = Uri.parse(url.trim()).getHost();
        } catch (Exception e) {
            return false;
        }
        if (isEmpty(host)) {
            return false;
        }
        // The host is lowercased and compared with equals, so VALID_DOMAINS entries must be
        // lowercase to match.
        host = host.toLowerCase(Locale.US);
        for (String domain : URLHelper.VALID_DOMAINS) {
            // The "." prefix limits matches to real subdomains: with domain "d.com", "a.d.com"
            // matches but "xd.com" does not.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拼接出来的 URL 里的 "&amp;" 还原为 "&"，空格转为 %20
     */
    public static String modifyEscapeUrl(String url) {
        if (url == null) {
            return null;
        }
        // Only spaces are percent-encoded; every other character passes through as it is.
        return url.trim().replace("&amp;", "&").replace(" ", "%20");
    }

    /**
     * 从 URL 或文件路径取文件类型：去掉查询串和锚点后最后一段的扩展名，小写，如
     * "http://h/a/b.DOCX?x=1" 得到 "docx"；没有扩展名时返回 ""。
     */
    public static String patternType(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String path = url.trim();
        // The query and then the fragment are cut off, so a dot inside them is never taken as the
        // extension.
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // Only the last path segment is searched, so "/v1.2/file" gives "" rather than "2/file".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A name with no dot or ending in a dot, like "a.", has no extension; "a.tar.gz" gives
        // "gz".
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
