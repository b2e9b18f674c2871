/*
 * Volley request that posts a JSON object as a UTF-8 body and parses the reply into a JSONObject.
 * The body text is built once in the constructor. parseNetworkResponse decodes with the charset
 * from the reply headers and turns undecodable or non-JSON text into a VolleyError, and
 * deliverResponse passes the result to the listener.
 */
package com.obteria.macyandlarry.api.bxk;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 党员教育课程(bxk)接口的请求：把 JSON 信封作为 POST 体发送，回复按 JSON 对象解析。
 */
public class BXKRequest extends Request<JSONObject> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private final Response.Listener<JSONObject> mListener;
    private final String mRequestBody;

    public BXKRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // A null request object leaves the body null, so getBody sends no body.
        mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Example: a Content-Type with charset=gbk decodes as GBK, and one with no charset
            // decodes as UTF-8; cache headers are taken from the reply so Volley's caching
            // applies.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener the parsed reply is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
