/*
 * Multipart POST upload whose reply is kept as a plain String. It uses
 * RequestConfig.UPLOAD_TIME_OUT with no retries and no caching, decodes the body as UTF-8, and
 * turns empty or error-looking replies into DataParseError. It takes no VcomApi, so its headers
 * come from the MultiPartRequest superclass.
 */
package com.valrivel.common.http.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.CachePolicy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.MultiPartRequest;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.config.RequestConfig;
import com.valrivel.common.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UploadRequest extends MultiPartRequest<String> {
    private static final String ENCODING = "UTF-8";
 
	public UploadRequest(String url,Response.Listener<String> listener,Response.ErrorListener error){
		super(Request.Method.POST, url, listener, error);
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
				RequestConfig.UPLOAD_TIME_OUT, 0, 1.0f);
		setRetryPolicy(retryPolicy);
		setCachePolicy(CachePolicy.NOCACHE);
	}

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
    	Response<String> result;
		String jsonString = "";
		try {
			// The charset is fixed to UTF-8 here, whereas the error path below reads it from the
			// response headers.
			jsonString = new String(response.data, "UTF-8");
			LogUtil.d("请求结果:" + jsonString);
			if (TextUtils.isEmpty(jsonString)) {
				result = Response.error(new DataParseError("数据返回空"));
			} else if (hasError(jsonString)) {
				result = Response.error(new DataParseError(jsonString));
			} else {
				result = Response.success(jsonString,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (Exception e) {
			result = Response.error(new DataParseError(jsonString));
		}
		return result;
    }
    
    
    
    @Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// Only logs: the status code and decoded error body when a response exists. The error
		// itself is returned unchanged, with no ServerError substitution as in BaseRequest.
		NetworkResponse response = volleyError.networkResponse;
		if (response != null) {
			String errorMsg = "";
			try {
				errorMsg = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtil.e("访问出错：[code:" + response.statusCode+"]"
					+ "--[msg:" + errorMsg + "]");
		}
		return volleyError;
	}



	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}



	/**
	 * Same rule as TextReqest: null or any text containing "error" counts as an error reply.
	 */
	protected boolean hasError(String retStr) {
		// TODO 这里的判断应该根据服务端的错误数据格式来的
		return !(retStr!=null&&!retStr.contains("error_code")&&!retStr.contains("error"));
	}

}
