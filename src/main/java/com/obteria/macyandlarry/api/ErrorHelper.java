/*
 * Turns a VolleyError into a text for the user. Transport and storage error types map to fixed
 * string resources. For DataParseError, the error message is treated as a server response body,
 * and the server's own message is pulled out of it. isBizError and isBizStatu decide which
 * extractor applies: parseBizError handles an ErrorBean form or an object under "error", and
 * parseBizStatu handles an object under "status".
 */
package com.obteria.macyandlarry.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.obteria.macyandlarry.entity.ErrorBean;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONObject;

public class ErrorHelper {

	/**
	 * 解析异常
	 * @param ctx
	 * @param error
	 * @return
	 */
	public String getMessage(Context ctx,VolleyError error) {
		String errorMsg;
		// The first instanceof match wins, so subclasses share their parent's branch; any
		// NetworkError, including Volley's NoConnectionError, gets no_internet.
		if (error instanceof TimeoutError) {
			errorMsg = ctx.getResources().getString(R.string.time_out);
        } else if (error instanceof AuthFailureError) {
        	errorMsg = ctx.getResources().getString(R.string.auth_error);
        } else if (error instanceof ServerError) {
        	errorMsg = ctx.getResources().getString(R.string.server_down);
        } else if (error instanceof NetworkError) {
        	errorMsg = ctx.getResources().getString(R.string.no_internet);
        } else if (error instanceof NoConnectionError) {
        	errorMsg = ctx.getResources().getString(R.string.no_internet);
        } else if (error instanceof DBError) {
        	errorMsg = ctx.getResources().getString(R.string.db_error);
        } else if (error instanceof DataParseError) {
        	// isBizError is checked first, so a body with both "error" and "status" keys is read
        	// as an error.
        	if(isBizError(error.getMessage())){
        		errorMsg = parseBizError(error.getMessage());
        	}else if(isBizStatu(error.getMessage())){
        		errorMsg = parseBizStatu(error.getMessage());
        	}else{
        		errorMsg = ctx.getResources().getString(R.string.parse_error);
        	}
        } else if(!TextUtils.isEmpty(error.getMessage())){
        	errorMsg = error.getMessage();
        }else{
        	errorMsg = ctx.getResources().getString(R.string.unknow_error);
        }
        return errorMsg;
	}

	/**
	 * Text containing "error_code" is read as an ErrorBean and its error_msg is returned; if that
	 * parse fails, it falls through to the "error" object form. Integer.parseInt means a message
	 * is returned only when the code is numeric. For example,
	 * {"error":{"code":"12","message":"x"}} gives "x", while a missing code yields "", parseInt
	 * throws, the exception is caught, and the result is "".
	 */
	protected String parseBizError(String errorMsg) {
		String errorInfo = "";
		if(errorMsg.contains("error_code")){
			try {
				ErrorBean errorBean = GsonUtil.fromJson(errorMsg, ErrorBean.class);
				errorInfo = errorBean.getError_msg();
				return errorInfo;
			} catch (DataParseError e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject jsonobject = new JSONObject(errorMsg);
			// If "error" is absent, optJSONObject returns null and the next line throws; the catch
			// then leaves the result as "".
			JSONObject errorJsonObj = jsonobject.optJSONObject("error");
			String codeStr = errorJsonObj.optString("code");
			int code = Integer.parseInt(codeStr);
			switch (code) {
			default:
				errorInfo = errorJsonObj.optString("message");
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			VolleyLog.e("解析业务信息错误");
		}
		return errorInfo;
	}

	/**
	 * Same extraction as parseBizError but under "status": a numeric status.code is required, and
	 * any failure returns "".
	 */
	protected String parseBizStatu(String errorMsg) {
		String errorInfo = "";
		try {
			JSONObject jsonobject = new JSONObject(errorMsg);
			JSONObject errorJsonObj = jsonobject.optJSONObject("status");
			String codeStr = errorJsonObj.optString("code");
			int code = Integer.parseInt(codeStr);
			switch (code) {
			default:
				errorInfo = errorJsonObj.optString("message");
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			VolleyLog.e("解析业务信息错误");
		}
		return errorInfo;
	}

	/**
	 * 判断是否是业务内容
	 * @param errorMsg
	 * @return
	 */
	public boolean isBizStatu(String errorMsg){
		boolean result = false;
		if(!TextUtils.isEmpty(errorMsg)){
			try {
				JSONObject obj = new JSONObject(errorMsg);
				if(obj.has("status")){
					result = true;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 判断是否是业务错误
	 * @param errorMsg
	 * @return
	 */
	public boolean isBizError(String errorMsg){
		boolean result = false;
		if(!TextUtils.isEmpty(errorMsg)){
			if(errorMsg.contains("error_code")){
				result = true;
			} else {
				try {
					JSONObject obj = new JSONObject(errorMsg);
					if(obj.has("error")){
						result = true;
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
}
