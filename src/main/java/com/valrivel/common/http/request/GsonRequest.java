/*
 * Parses the response body into T, either with a supplied Parser or with Gson using the type
 * argument found by reflection, and treats only an empty body as an error.
 */
package com.valrivel.common.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GsonRequest<T> extends BaseRequest<T> {
	protected Type mtype;
	protected Parser<T> mparser;//数据请求到后解析的工具
	
	public GsonRequest(Context ctx,VcomApi api, Response.Listener<T> listener, Response.ErrorListener error) {
		this(ctx, api, listener, error,null);
	}

	public GsonRequest(Context ctx,VcomApi api, Response.Listener<T> listener, Response.ErrorListener error,Parser<T> parser) {
		super(ctx,api, listener, error);
		Type mySuperClass = getClass().getGenericSuperclass();
		// Takes the first type argument of the runtime class's direct superclass; for example,
		// class UserReq extends SynRequest<User> yields User. If that superclass is not
		// parameterized, the cast throws ClassCastException.
		Type type = ((ParameterizedType) mySuperClass).getActualTypeArguments()[0];
		mtype = type;
		setParser(parser);
	}

	@Override
	protected T parseNetData(String retStr) throws DataParseError {
		T ret;
		try {
			if(mparser!=null){
				ret = mparser.parse(retStr);
			}else{
				ret = GsonUtil.fromJson(retStr, mtype);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parser or Gson failure is rethrown as a DataParseError without the body text,
			// and BaseRequest delivers that error as it is.
			throw new DataParseError("数据解析异常");
		}
		return ret;
	}

	@Override
	protected boolean hasError(String retStr) {
		return TextUtils.isEmpty(retStr);
	}

	public void setParser(Parser<T> par){
		mparser = par;
	}
}
