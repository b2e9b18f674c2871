/*
 * Base Volley request driven by a VcomApi, which supplies the method, URL, timeout, headers and
 * parameters. The raw body is turned into T through the subclass hooks hasError and parseNetData,
 * optionally saved through a LocalProcessor, and then handed to the success listener. Parsing and
 * saving run in parseNetworkResponse on Volley's worker thread, before delivery, and any failure
 * reaches the error listener as a VolleyError.
 */
package com.valrivel.common.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.CachePolicy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valrivel.common.BaseApp;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.LogUtil;
import com.valrivel.common.utils.NetHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseRequest<T> extends Request<T> {

	private static String ENCODING = "UTF-8";
	
	protected VcomApi api;

	protected Context ctx;
	
    private Response.Listener<T> mlistener;

	public BaseRequest(Context ctx,VcomApi api, Response.Listener<T> listener,Response.ErrorListener error) {
		// api must be non-null, because its method value and url are read here before the field is
		// assigned.
		super(api.method.getValue(), api.url,error );
		this.api = api;
		// Zero retries with backoff 1.0 means a single attempt that fails after api.time_out
		// milliseconds.
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
				api.time_out, 0, 1.0f);
		setRetryPolicy(retryPolicy);
		setCachePolicy(CachePolicy.NOCACHE);
		mlistener = listener;
		this.ctx = ctx;
	}

	@Override
	public String getUrl() {
		String url = super.getUrl();
		// Only GET puts the parameters into the URL; for other methods they are only returned by
		// getParams().
		if (api != null &&
				VcomApi.HttpMethod.GET.equals(api.method) && api.getParams() != null) {
			url = getParamString(url, api.getParams());
		}
		return url;
	}

	public static String getParamString(String url, Map<String, Object> params) {
		try {
			List<BasicNameValuePair> lparams = new LinkedList<>();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				lparams.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			// Example: {a=1, b="x y"} gives url?a=1&b=x+y, with the pairs in the map's iteration
			// order; an empty map leaves a bare trailing "?".
			url = url + "?" + URLEncodedUtils.format(lparams, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 做数据有效性的校验，以及数据的过滤
	 *
	 * @param response
	 * @return
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		String jsonString = "";
		try {
			jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			LogUtil.d("请求结果:" + jsonString);
			// Checks run in order: empty body, then the subclass's hasError, then a null parse
			// result. Each yields a DataParseError, and the last two carry the raw body text.
			if (TextUtils.isEmpty(jsonString)) {
				result = Response.error(new DataParseError("response 数据为空"));
			} else if (hasError(jsonString)) {
				result = Response.error(new DataParseError(jsonString));
			} else {
				T ret = parseNetData(jsonString);
				if (ret == null) {
					result = Response.error(new DataParseError(jsonString));
				} else {
					// Saving happens before Response.success, so a DBError from the LocalProcessor
					// turns an otherwise parsed result into an error.
					save2Db(ctx, ret);
					result = Response.success(ret,
							HttpHeaderParser.parseCacheHeaders(response));
				}
			}
		} catch (DataParseError e) {
			result = Response.error(e);
		} catch (DBError e) {
			result = Response.error(e);
		} catch (Exception e) {
			// Any other exception also becomes a DataParseError holding whatever body text had
			// been decoded so far.
			result = Response.error(new DataParseError(jsonString));
		}
		return result;
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		if (volleyError instanceof NoConnectionError ||
				volleyError instanceof NetworkError) {
			// A connection error while the device reports a usable network is replaced by a
			// ServerError. The new error has no networkResponse, so no status code is logged
			// below.
			if (NetHelper.isNetworkAvailable(BaseApp.getContext())) {
				volleyError = new ServerError();
			}
		}
		NetworkResponse response = volleyError.networkResponse;
		if (response != null) {
			LogUtil.e("访问出错：[code:" + response.statusCode + "]");
		}
		LogUtil.e("访问出错：[msg:" + volleyError.getMessage() + "]");
		return volleyError;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return api.getRequestHeader();
	}

	@Override
	protected Map<String, Object> getParams() throws AuthFailureError {

		return api.getParams();
	}

	@Override
	protected void deliverResponse(T response) {
		if(mlistener!=null){
			mlistener.onResponse(response);
		}
	}
	
	/**将网络数据持久化到本地*/
	private LocalProcessor<T> mlocalProccessor;
	
	/**
	 * It must be set before the response is parsed to take effect; with none set, save2Db does
	 * nothing.
	 */
	public void setLocalProccessor(LocalProcessor<T> localProccessor){
		this.mlocalProccessor = localProccessor;
	}
	
	private void save2Db(Context ctx,T ret) throws DBError{
		if(mlocalProccessor!=null){
			mlocalProccessor.save2Local(ctx, ret);
		}
	} 
	
	protected abstract boolean hasError(String retStr);//是否有错
	
	/**
	 * 子类请覆盖实现
	 * @param retStr 
	 * @return 如果没有解析到T,报错
	 * @throws DataParseError
	 */
	protected abstract T parseNetData(String retStr) throws DataParseError;
	
}
