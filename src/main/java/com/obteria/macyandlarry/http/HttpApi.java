package com.obteria.macyandlarry.http;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.exception.BaseException;
import com.obteria.macyandlarry.parser.Parser;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 旧版接口的 HTTP 通道：建请求，执行，并用给定解析器把 JSON 回复变成实体。
 */
public interface HttpApi {

    /** 表单 POST(UTF-8)；值为 null 的参数不发送。 */
    public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs);

    /** 参数拼在查询串里的 GET；值为 null 的参数不发送。 */
    public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs);

    /**
     * 执行请求并解析回复。
     *
     * @throws BaseException 服务器拒绝(401/403)或回复不是 JSON 对象(ParseException)
     * @throws IOException 网络故障或其他非 200 状态
     */
    public ApplicationEntity doHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends ApplicationEntity> parser) throws BaseException, IOException;
}
