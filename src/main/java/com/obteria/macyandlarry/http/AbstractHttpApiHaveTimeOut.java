/*
 * Adds a static factory for clients with a chosen timeout; request handling is inherited unchanged
 * from AbstractHttpApi.
 */
package com.obteria.macyandlarry.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 可指定超时的 HttpApi：登录、登出、推送注册等要快速失败的请求用它。
 */
public abstract class AbstractHttpApiHaveTimeOut extends AbstractHttpApi {

    public AbstractHttpApiHaveTimeOut(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }

    /** 连接与读取超时都为 seconds 秒的客户端。 */
    public static final DefaultHttpClient createHttpClient(int seconds) {
        // For example, 10 gives 10000 ms for both timeouts. This overloads the parent's
        // no-argument factory rather than overriding it.
        return buildHttpClient(seconds);
    }
}
