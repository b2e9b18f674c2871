/*
 * Path helpers that turn relative directories into absolute ones under Constants.CACHE_DIR and map
 * download URLs to cache files under Constants.RES_CACHE_PATH. toAbsolute and getFileNameByUrl are
 * the shared steps, so createFileByUrl, getFilePathByUrl and checkFileByUrl all build the same
 * path for a given URL. That is how a file written by DownloadUtils is found again later. The
 * other helpers report file size, list files and delete; they return empty or default values
 * instead of throwing on missing files.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.obteria.macyandlarry.config.Constants;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:文件工具
 * <p>
 * 相对目录(如 "/unxin/images/origina/")都放在 Constants.CACHE_DIR(外部存储根目录)下；
 * 按 URL 下载的资源文件放在 Constants.RES_CACHE_PATH，文件名取 URL 最后一段(GBK 解码)。
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 在外部存储的 relDir 目录下得到文件 name(目录不存在时建好，文件本身不创建)
     */
    public static File createFile(String relDir, String name) {
        File dir = new File(toAbsolute(relDir));
        if (!dir.exists()) {
            // A failed mkdirs is not reported; the returned File then points into a missing
            // directory, and writing to it will fail there.
            dir.mkdirs();
        }
        // Only a File object is returned; nothing is created on disk here.
        return new File(dir, name);
    }

    /**
     * 文件大小，如 "12.50KB"；文件不存在时为 "0B"
     */
    public static String getFileSize(String path) {
        File file = new File(path);
        // A missing path gives "0B".
        return formatFileSize(file.exists() ? file.length() : 0);
    }

    /**
     * 文件为 null、不存在或长度为 0
     */
    public static boolean isEmptyFile(File file) {
        return file == null || !file.exists() || file.length() == 0;
    }

    /**
     * 目录下的文件(不含子目录)，目录不存在时返回空列表
     */
    public static List<File> listFile(String dirPath) {
        List<File> list = new ArrayList<File>();
        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // gives the empty list.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * 路径最后一段
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // With no '/', lastIndexOf gives -1 and the whole string is returned; "a/b/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 扩展名(小写，不带点)，没有时为 ""
     */
    public static String getFileFormat(String path) {
        return StringUtil.patternType(path);
    }

    /**
     * 字节数转为 B/KB/MB/GB
     */
    public static String formatFileSize(long size) {
        // DecimalFormat uses the default locale's decimal separator, so some locales show a comma
        // instead of a point.
        DecimalFormat df = new DecimalFormat("0.00");
        // For example, 1023 gives "1023B", 12800 gives "12.50KB" (12800 / 1024 = 12.5), and
        // 1048576 gives "1.00MB". The int thresholds, up to 1073741824, do not overflow.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 删除文件(绝对路径)，不存在时什么也不做
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Directories are left alone here, and deleteDirectory handles them; a failed delete is
        // ignored.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除目录及其内容；不在外部存储下的路径按相对目录处理，如 "/unxin/images/"
     */
    public static void deleteDirectory(String dirPath) {
        if (dirPath == null) {
            return;
        }
        // Unlike deleteFile, the path goes through toAbsolute, so an absolute path outside
        // CACHE_DIR is treated as relative and resolved beneath it.
        deleteRecursive(new File(toAbsolute(dirPath)));
    }

    private static void deleteRecursive(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; a plain
        // file goes straight to delete.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 版本更新包的下载目录(建好后返回绝对路径)：外部存储的 /unxin/download，不可用时为应用私有文件目录
     */
    public static String setMkdir(Context context) {
        File dir = new File(Constants.CACHE_PATH + "/download");
        // The app's private files directory is used when the download directory neither exists nor
        // can be created.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 按 GBK 解码 URL 里的 %XX，解不了时原样返回
     */
    public static String gbkStrDecode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // URLDecoder also turns '+' into a space. A malformed escape such as a lone '%' throws
            // IllegalArgumentException, and the input is then returned unchanged.
            return URLDecoder.decode(str, "GBK");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * URL 对应的本地资源文件是否已下载(存在且不为空)
     */
    public static boolean checkFileByUrl(String url) {
        // A zero-length file counts as not downloaded.
        return !isEmptyFile(new File(getFilePathByUrl(url)));
    }

    /**
     * URL 对应的本地资源文件路径
     */
    public static String getFilePathByUrl(String url) {
        return toAbsolute(Constants.RES_CACHE_PATH) + File.separator + getFileNameByUrl(url);
    }

    /**
     * URL 对应的本地资源文件(目录不存在时建好)
     */
    public static File createFileByUrl(String url) {
        return createFile(Constants.RES_CACHE_PATH, getFileNameByUrl(url));
    }

    /**
     * URL 里的文件名，不带扩展名
     */
    public static String getFileNameByUrlNoSuffix(String url) {
        String name = getFileNameByUrl(url);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".cfg", whole; "a.b.mp4" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String getFileNameByUrl(String url) {
        String path = gbkStrDecode(StringUtil.getNotNullStr(url));
        // Decoding happens before the query is cut, so an encoded %3F in the path becomes '?' and
        // also ends the name at that point.
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return getFileName(path);
    }

    private static String toAbsolute(String dir) {
        String d = StringUtil.getNotNullStr(dir);
        // A path already under CACHE_DIR is returned as it is. Otherwise a leading '/' is ensured,
        // so "unxin/x" and "/unxin/x" both become CACHE_DIR + "/unxin/x".
        if (d.startsWith(Constants.CACHE_DIR)) {
            return d;
        }
        if (!d.startsWith("/")) {
            d = "/" + d;
        }
        return Constants.CACHE_DIR + d;
    }
}
