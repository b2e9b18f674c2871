/*
 * Numeric status codes of the BJQ service, named by meaning.
 */
package com.obteria.macyandlarry.api.bjq;

public class BJQSTATU {
    public static int SUCCESS=200;//成功
    public static int TOKEN_INVALID=101;//token失效
    public static int SERVER_ERROR=500;//服务器异常
    public static int NO_RESOURSE=404;//资源不存在
}
