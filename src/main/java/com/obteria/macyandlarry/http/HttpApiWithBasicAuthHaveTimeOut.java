/*
 * Behaves the same as HttpApiWithBasicAuth but extends AbstractHttpApiHaveTimeOut, so it sits
 * beside the createHttpClient(seconds) factory. The timeout comes only from the client passed to
 * the constructor, never from this class.
 */
package com.obteria.macyandlarry.http;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.exception.BaseException;
import com.obteria.macyandlarry.parser.Parser;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 带超时客户端的 HttpApiWithBasicAuth；clientVersion 可为 null(不发版本头)。
 */
public class HttpApiWithBasicAuthHaveTimeOut extends AbstractHttpApiHaveTimeOut {

    public HttpApiWithBasicAuthHaveTimeOut(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }

    @Override
    public ApplicationEntity doHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends ApplicationEntity> parser) throws BaseException, IOException {
        // Delegates directly, so the status and parse rules are those of executeHttpRequest.
        return executeHttpRequest(httpRequest, parser);
    }
}
