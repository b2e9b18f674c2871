/*
 * Runs one HTTP GET or POST through VcomHttp after checking connectivity, and turns every outcome
 * into a Message sent to the caller's Handler. The caller's methodName goes under "method", so one
 * Handler can serve several requests. what is 0 when a request starts and isAlert is true. It is
 * 100 on success, with the raw body under "data", and 999 on any failure, with "error" and
 * sometimes "code". A cookie value given to setUTCookie is attached to the next GET only and then
 * cleared.
 */
package com.valrivel.http.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.http.net.base.AjaxCallBack;
import com.valrivel.http.net.base.AjaxParams;
import com.valrivel.http.net.base.VcomHttp;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class RequestUtil {

	/**
	 * Holds at most one pending ut cookie. get reads it for its next request and sets it back to
	 * null; post never uses it.
	 */
	private static String mutCookie;//保存用户cookie
	
	public static void setUTCookie(String  utCookie){
		 mutCookie=utCookie;
	}
	
	public static void get(final Context ctx, final String methodName,
			final Handler serviceHanlder, AjaxParams params, String url,
			final boolean isAlert) {
		// This message is sent only on the no-network path. Each callback obtains its own Message,
		// so no two outcomes share one.
		Message message = serviceHanlder.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("method", methodName);
		ConnectivityManager conManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing active network and one that reports itself unavailable end the same way: a
		// what = 999 message with a fixed error text, and no request is made.
		if (conManager.getActiveNetworkInfo() != null) {
			final boolean flag = conManager.getActiveNetworkInfo().isAvailable();
			if (flag) {
				VcomHttp vcomHttp = new VcomHttp();
				vcomHttp.configTimeout(Constants.NET_TIME_OUT);
				// Clearing the cookie right after adding it makes it one-shot: a second get
				// without a new setUTCookie call sends no Cookie header.
				if(mutCookie!=null){
					vcomHttp.addHeader("Cookie", "ut=" + mutCookie);//添加cookie
					LogUtil.i("添加cookie");
					mutCookie=null;
				}
				
				LogUtil.i("url:"+url);
				LogUtil.i("params:"+params);
				vcomHttp.get(url, params, new AjaxCallBack() {
					public void onStart() {
						if (isAlert) {
							if (isAlert) {
								Message message = serviceHanlder.obtainMessage();
								message.what = 0;
								serviceHanlder.sendMessage(message);
							}
						}
					}

					// A transport failure reports the library's errorNo as "code", with a fixed
					// text as "error" in place of strMsg.
					public void onFailure(int errorNo, String strMsg) {
						LogUtil.i("error:"+strMsg);
						String error = "服务器连接失败";
						Message message = serviceHanlder.obtainMessage();
						Bundle b = new Bundle();
						b.putString("method", methodName);
						message.what = 999;
						b.putString("code", errorNo + "");
						b.putString("error", error);
						message.setData(b);
						serviceHanlder.sendMessage(message);
					}

					public void onSuccess(Object t) {
						Message message = serviceHanlder.obtainMessage();
						Bundle b = new Bundle();
						b.putString("method", methodName);
						try {
							String result = (String) t;
							LogUtil.i("result:"+result);
							// A body that is a JSON object with a top-level "error" key becomes
							// what = 999, carrying that object's code and message. Anything else,
							// including text that is not JSON, passes through as what = 100 with
							// the raw body.
							if (hasError(result)) {
								JSONObject json = new JSONObject(result)
										.getJSONObject("error");
								message.what = 999;
								if (json.has("code"))
									b.putString("code",
											json.optString("code"));
								if (json.has("message"))
									b.putString("error",
											json.optString("message"));
							} else {
								message.what = 100;
								b.putString("data", result);
							}
						} catch (final Exception ex) {
							// Reached, for example, when "error" is present but is not an object,
							// or when the body is not a String. The Handler still gets a 999 with
							// a generic error and no code.
							LogUtil.e(ex);
							String error = "服务器连接失败";
							message.what = 999;
							b.putString("error", error);
						}
						message.setData(b);
						serviceHanlder.sendMessage(message);
					}
				});
				return;
			} else {
				message.what = 999;
				bundle.putString("error","当前网络不可用，请稍后重试");
			}
		} else {
			message.what = 999;
			bundle.putString("error","当前网络不可用，请稍后重试");
		}
		message.setData(bundle);
		serviceHanlder.sendMessage(message);
	}

	private static boolean isAlert(Context ctx) {
		Looper mainLooper = ctx.getMainLooper();
		Looper myLooper = Looper.myLooper();
		return mainLooper.equals(myLooper);
	}

	private static boolean hasError(String result) {
		try {
			// Any parse failure counts as no error, so a body that cannot be parsed is reported as
			// a success.
			return new JSONObject(result).has("error");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 请求CallBack
	 * 
	 * @param methodName
	 * @param serviceHanlder
	 * @param params
	 * @param url
	 */
	public static void post(Context ctx,final String methodName,
			final Handler serviceHanlder, AjaxParams params, String url,final boolean isAlert) {
		// Follows the same flow as get, except that the request is a POST and no cookie is ever
		// attached.
		Message message = serviceHanlder.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("method", methodName);
		ConnectivityManager conManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager.getActiveNetworkInfo() != null) {
			boolean flag = conManager.getActiveNetworkInfo()
					.isAvailable();
			if (flag) {
				VcomHttp vcomHttp = new VcomHttp();
				vcomHttp.configTimeout(Constants.NET_TIME_OUT);
				LogUtil.i("url:"+url);
				LogUtil.i("params:"+params);
				vcomHttp.post(url, params, new AjaxCallBack() {
					public void onStart() {
						if (isAlert) {
							Message message = serviceHanlder.obtainMessage();
							message.what = 0;
							serviceHanlder.sendMessage(message);
						}
					}

					public void onFailure(int errorNo, String strMsg) {
						LogUtil.i("error:"+strMsg);
						String error = "服务器连接失败";
						Message message = serviceHanlder.obtainMessage();
						Bundle b = new Bundle();
						b.putString("method", methodName);
						message.what = 999;
						b.putString("code", errorNo + "");
						b.putString("error", error);
						message.setData(b);
						serviceHanlder.sendMessage(message);
					}

					@Override
					public void onSuccess(Object t) {
						Message message = serviceHanlder.obtainMessage();
						Bundle b = new Bundle();
						b.putString("method", methodName);
						LogUtil.i("result:"+t);
						try {
							String result = (String) t;
							// The same error test as in get: only a top-level "error" key in a
							// JSON object turns the response into a 999 message.
							if (hasError(result)) {
								JSONObject json = new JSONObject(result)
										.getJSONObject("error");
								message.what = 999;
								if (json.has("code"))
									b.putString("code",
											json.optString("code"));
								if (json.has("message"))
									b.putString("error",
											json.optString("message"));
							} else {
								message.what = 100;
								b.putString("data", result);
							}
						} catch (final Exception ex) {							
							final StringWriter sw = new StringWriter();
							final PrintWriter printWriter = new PrintWriter(sw);
							ex.printStackTrace(printWriter);
							String error = "服务器连接失败";
							message.what = 999;
							b.putString("error", error);
						}
						message.setData(b);
						serviceHanlder.sendMessage(message);
					}
				});
				return;
			} else {
				message.what = 999;
				bundle.putString("error","当前网络不可用，请稍后重试");
			}
		} else {
			message.what = 999;
			bundle.putString("error","当前网络不可用，请稍后重试");
		}
		message.setData(bundle);
		serviceHanlder.sendMessage(message);
	}
	
	
	
}
