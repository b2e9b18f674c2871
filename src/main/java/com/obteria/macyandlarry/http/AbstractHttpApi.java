/*
 * Builds Apache HttpClient GET and form-POST requests, runs them on one shared pooled client, and
 * turns a 200 reply into an entity through a JSON parser supplied by the caller. Both request
 * builders drop null-valued parameters and add the client version header. executeHttpRequest reads
 * the whole body first and then chooses by status: parse it, throw BaseException, or throw
 * IOException. The client and the version string are fixed at construction and used by every
 * request of the instance. The nested socket factory lets the client open plain sockets without
 * HttpClient's own factory.
 */
package com.obteria.macyandlarry.http;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.exception.BaseException;
import com.obteria.macyandlarry.exception.ParseException;
import com.obteria.macyandlarry.parser.Parser;
import com.obteria.macyandlarry.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpApi 的公共实现：建请求、执行、按状态码分流、把回复体交给解析器。
 * 子类只决定 doHttpRequest 怎样调用 executeHttpRequest。
 */
public abstract class AbstractHttpApi implements HttpApi {

    /** 默认的连接/读超时(秒) */
    private static final int DEFAULT_TIMEOUT = 60;

    /**
     * The client version is sent as the entire User-Agent value, and addClientVersion adds it only
     * when the version is non-empty.
     */
    private static final String CLIENT_VERSION_HEADER = "User-Agent";

    /**
     * Shared by every request of this instance, so closing or reconfiguring it would affect every
     * later request made through the instance.
     */
    private final DefaultHttpClient mHttpClient;
    private final String mClientVersion;

    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
        mClientVersion = clientVersion;
    }

    /**
     * 默认超时的客户端；连接池线程安全，单例 MacyAndLarry 可在多个线程里共用。
     * 只注册 http：旧版接口的各主机都是 http。
     */
    public static final DefaultHttpClient createHttpClient() {
        // Uses DEFAULT_TIMEOUT, so both the connect timeout and the read timeout are 60000 ms.
        return buildHttpClient(DEFAULT_TIMEOUT);
    }

    /**
     * Package-private so the timeout subclass can reuse it. seconds is multiplied by 1000, so 15
     * gives 15000 ms for both the connect and the read timeout, and 0 means no limit in
     * HttpClient.
     */
    static DefaultHttpClient buildHttpClient(int seconds) {
        SchemeRegistry registry = new SchemeRegistry();
        // Only the "http" scheme on port 80 is registered, so an https URL fails inside HttpClient
        // because no scheme is registered for it.
        registry.register(new Scheme("http", 80, new PlainSchemeSocketFactory()));

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, seconds * 1000);
        HttpConnectionParams.setSoTimeout(params, seconds * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // ThreadSafeClientConnManager lets several threads execute requests on this one client at
        // the same time.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(registry), params);
    }

    @Override
    public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
        HttpPost httpPost = new HttpPost(url);
        try {
            // Parameters are form-encoded as UTF-8 after null values are removed; for example, the
            // pairs (a,"1") and (b,null) send only "a=1".
            httpPost.setEntity(new UrlEncodedFormEntity(stripNulls(nameValuePairs), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in the JVM, so this branch does not fire in practice;
            // rethrowing unchecked keeps the builder free of a throws clause.
            throw new IllegalArgumentException("Unable to encode http parameters.");
        }
        addClientVersion(httpPost);
        return httpPost;
    }

    @Override
    public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
        List<NameValuePair> params = stripNulls(nameValuePairs);
        String query = URLEncodedUtils.format(params, HTTP.UTF_8);
        HttpGet httpGet = new HttpGet(params.isEmpty() ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query);
        addClientVersion(httpGet);
        return httpGet;
    }

    /**
     * 执行请求：200 时解析回复体(须是 JSON 对象)，401/403 抛 BaseException，其他状态抛 IOException。
     */
    protected ApplicationEntity executeHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends ApplicationEntity> parser) throws BaseException, IOException {
        // Logs the full URI, including any query parameters, at info level.
        LogUtil.i("request: " + httpRequest.getURI());
        HttpResponse response = mHttpClient.execute(httpRequest);
        int statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        // The body is read to the end before the status is checked. This consumes the entity, so
        // the pooled connection is released even when an exception follows. A missing entity
        // counts as an empty body.
        String body = entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);

        switch (statusCode) {
            case 200:
                // Only exactly 200 is parsed, so other 2xx codes such as 204 fall through to the
                // IOException branch.
                return parse(body, parser);
            case 401:
            case 403:
                // 401 and 403 become BaseException, which lets callers tell a refusal by the
                // server apart from a network or server failure.
                throw new BaseException("HTTP " + statusCode + ": " + response.getStatusLine().getReasonPhrase());
            default:
                throw new IOException("HTTP " + statusCode + ": " + response.getStatusLine().getReasonPhrase());
        }
    }

    private static ApplicationEntity parse(String body, Parser<? extends ApplicationEntity> parser)
            throws ParseException {
        LogUtil.i("response: " + body);
        // A body made only of spaces passes this check, but after trim it becomes "" and fails in
        // JSONObject, so it also ends up as a ParseException.
        if (TextUtils.isEmpty(body)) {
            throw new ParseException("empty response");
        }
        try {
            return parser.parse(new JSONObject(body.trim()));
        } catch (JSONException e) {
            // Only a top-level JSON object is accepted, so a reply that is a JSON array is also
            // reported here as a ParseException.
            throw new ParseException("not a JSON object: " + e.getMessage(), e);
        }
    }

    private void addClientVersion(HttpRequestBase httpRequest) {
        // A null or empty version adds no header, which is how a null clientVersion passed to
        // HttpApiWithBasicAuthHaveTimeOut sends none.
        if (!TextUtils.isEmpty(mClientVersion)) {
            httpRequest.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        }
    }

    /** 去掉值为 null 的参数，如 getAllUserProfile 的 grouop_id/class_id 未给出时。 */
    private static List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null varargs array gives an empty list. Null pairs and pairs with a null value are
        // both skipped, while empty-string values are kept and sent.
        if (nameValuePairs != null) {
            for (NameValuePair param : nameValuePairs) {
                if (param != null && param.getValue() != null) {
                    params.add(param);
                }
            }
        }
        return params;
    }

    /**
     * 普通 socket 工厂。不用 httpclient 的 PlainSocketFactory：它调用的
     * HttpConnectionParams.getSoReuseaddr 在 android-all 自带的旧版 HttpConnectionParams 里没有，
     * 在 Robolectric 下会先加载旧版。
     */
    private static class PlainSchemeSocketFactory implements SchemeSocketFactory {

        @Override
        public Socket createSocket(HttpParams params) {
            // Returns an unconnected socket and ignores params; connectSocket applies the
            // timeouts.
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpParams params) throws IOException {
            // Reuses the socket the connection manager created when one is given, and otherwise
            // makes a new one.
            Socket sock = socket != null ? socket : new Socket();
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            // The read timeout is set before connecting so it already covers the first read. Both
            // values come from the params built in buildHttpClient.
            sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            try {
                sock.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
            } catch (SocketTimeoutException e) {
                // Converted to HttpClient's ConnectTimeoutException, an IOException subtype, so a
                // slow connect is reported as a connect timeout rather than a read timeout; the
                // original exception is not attached as the cause.
                throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
            }
            return sock;
        }

        @Override
        public boolean isSecure(Socket socket) {
            // Always false, because this factory only serves the plain http scheme.
            return false;
        }
    }
}
