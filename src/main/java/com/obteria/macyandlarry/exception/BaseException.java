/*
 * Checked exception that holds only a message and an optional cause; callers must declare or catch
 * it next to IOException, and ParseException narrows it further.
 */
package com.obteria.macyandlarry.exception;

/**
 * 旧版 HTTP 接口(MacyAndLarryHttpAPIInvoker)的受检异常基类：服务器拒绝请求或回复无法解析。
 * 网络本身的故障仍以 IOException 抛出。
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
