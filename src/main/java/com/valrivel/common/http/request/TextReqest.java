/*
 * Returns the response body unchanged as a String and rejects bodies that look like error replies.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.Response;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;

public class TextReqest extends BaseRequest<String> {

	public TextReqest(Context ctx,VcomApi api, Response.Listener<String> listener, Response.ErrorListener error) {
		super(ctx,api, listener, error);
	}

	/**
	 * True for null or for any text containing "error", which also covers "error_code"; for
	 * example, {"ok":1} passes and {"errors":[]} is rejected.
	 */
	@Override
	protected boolean hasError(String retStr) {
		// TODO 这里的判断应该根据服务端的错误数据格式来的，根据自己的需要来修改
		return !(retStr!=null&&!retStr.contains("error_code")&&!retStr.contains("error"));
	}

	@Override
	protected String parseNetData(String retStr) throws DataParseError {
		return retStr;
	}

}
