/*
 * Concrete HttpApi that passes each request to executeHttpRequest unchanged. No header,
 * credentials or retry is added, so any identifying parameters a request needs must already be in
 * it when it is built.
 */
package com.obteria.macyandlarry.http;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.exception.BaseException;
import com.obteria.macyandlarry.parser.Parser;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 旧版接口的默认通道。身份由每个请求里的 user_name/time/security_sign 参数表明，
 * 请求按原样执行。
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {

    public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }

    @Override
    public ApplicationEntity doHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends ApplicationEntity> parser) throws BaseException, IOException {
        // Status handling and parsing both happen in executeHttpRequest.
        return executeHttpRequest(httpRequest, parser);
    }
}
