/*
 * Writes Android log messages tagged with the caller's source file and line. The static i, w, e, d
 * and v methods first check isDebug, then hand the message to the single shared instance. Its
 * private methods drop the message unless logLevel is at or below the matching android.util.Log
 * priority. Each kept message is prefixed by getFunctionName, which scans the current stack for
 * the first frame outside Thread and LogUtil, giving for example "[MainActivity.java:42] - msg".
 * Exceptions get one extra line per stack frame.
 */
package com.valrivel.common.utils;

import android.util.Log;

/**
 * 日志记录类<br>
 * <br>
 * 调用方式:LogUtil.i("msg");
 *
 */
public class LogUtil {
    /**
     * VERBOSE = 2;<br>
     * DEBUG = 3;<br>
     * INFO = 4;<br>
     * WARN = 5;<br>
     * ERROR = 6;<br>
     */
    private static int logLevel = 2;

    /**
     * Master switch, checked before logLevel. Setting it to false silences every static method.
     */
    public static boolean isDebug = true;
    /**
     * Created eagerly. All static methods log through it, so its tag applies to every message.
     */
    private static LogUtil instance = new LogUtil();

    private String tag = "vcom";


    protected LogUtil() {
    }

    /**
     * 获取LogUtil单例
     *
     * @return
     */
    public static LogUtil getInstance() {
        return instance;
    }

    /**
     * Changes the tag for all later messages process-wide, since every static call shares this
     * instance.
     */
    public void setTag(String t) {
        tag = t;
    }

    /**
     * Skipping this class's own frames (the static method, the private level method and this
     * method) leaves the application caller as the first remaining frame. A call routed through
     * another helper class would report that helper instead. Returns null if every frame is
     * skipped, and callers then log the bare message.
     */
    private String getFunctionName() {
        String result = null;
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts != null) {
            for (StackTraceElement st : sts) {
                if (st.isNativeMethod()) {
                    continue;
                }
                if (st.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (st.getClassName().equals(this.getClass().getName())) {
                    continue;
                }
                result = "[" + st.getFileName() + ":" + st.getLineNumber()
                        + "]";
                break;
            }
        }
        return result;
    }

    /**
     * 通用信息记录
     *
     * @param msg 参数1
     */
    private void info(Object msg) {
        // With logLevel 2 (VERBOSE) every level passes. At 4, info, warn and error would pass,
        // while debug (3) and verbose (2) would be dropped.
        if (logLevel <= Log.INFO) {
            String name = this.getFunctionName();
            String sb = name == null ? String.valueOf(msg) : name + " - "
                    + String.valueOf(msg);
            Log.i(tag, sb);
        }

    }

    /**
     * 详细信息记录
     *
     * @param msg 参数1
     */
    private void verbose(Object msg) {
        if (logLevel <= Log.VERBOSE) {
            String name = this.getFunctionName();
            String sb = name == null ? String.valueOf(msg) : name + " - "
                    + String.valueOf(msg);
            Log.v(tag, sb);
        }

    }

    /**
     * 警告信息
     *
     * @param msg 参数1
     */
    private void warn(Object msg) {
        if (logLevel <= Log.WARN) {
            String name = this.getFunctionName();
            String sb = name == null ? String.valueOf(msg) : name + " - "
                    + String.valueOf(msg);
            Log.w(tag, sb);
        }

    }

    /**
     * 错误信息
     *
     * @param msg 参数1
     */
    private void error(Object msg) {
        if (logLevel <= Log.ERROR) {
            String name = this.getFunctionName();
            String sb = name == null ? String.valueOf(msg) : name + " - "
                    + String.valueOf(msg);
            Log.e(tag, sb);
        }

    }

    /**
     * 错误信息记录
     *
     * @param ex
     */
    private void error(Exception ex) {
        if (logLevel <= Log.ERROR) {
            StringBuffer sb = new StringBuffer();
            String name = this.getFunctionName();
            StackTraceElement[] sts = ex.getStackTrace();
            if (name != null) {
                // Stack frames follow with file and line only, one per \r\n-separated line, all in
                // a single Log.e call.
                sb.append(name + " - " + ex + "\r\n");
            } else {
                sb.append(ex + "\r\n");
            }
            if (sts != null && sts.length > 0) {
                for (StackTraceElement st : sts) {
                    if (st != null) {
                        sb.append("[ " + st.getFileName() + ":"
                                + st.getLineNumber() + " ]\r\n");
                    }
                }
            }
            Log.e(tag, sb.toString());
        }
    }

    /**
     * 调试信息记录
     *
     * @param msg 参数1
     */
    private void debug(Object msg) {
        if (logLevel <= Log.DEBUG) {
            String name = this.getFunctionName();
            String sb = name == null ? String.valueOf(msg) : name + " - "
                    + String.valueOf(msg);

            Log.d(tag, sb);
        }

    }

    /*
     * 通用信息记录
     */
    public static void i(Object obj) {
        if (isDebug) {
            instance.info(obj);
        }
    }

    /*
     * 警告信息
     */
    public static void w(Object obj) {
        if (isDebug) {
            instance.warn(obj);
        }
    }

    /*
     * 错误信息
     */
    public static void e(Object obj) {
        if (isDebug) {
            instance.error(obj);
        }
    }

    /*
     * 错误信息
     */
    public static void e(Exception e) {
        if (isDebug) {
            instance.error(e);
        }
    }

    /*
     * 调试信息记录
     */
    public static void d(Object obj) {
        if (isDebug) {
            instance.debug(obj);
        }
    }


    /*
     * 详细信息记录
     */
    public static void v(Object obj) {
        if (isDebug) {
            instance.verbose(obj);
        }
    }
}
