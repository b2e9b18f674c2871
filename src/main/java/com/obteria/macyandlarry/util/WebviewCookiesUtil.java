/*
 * Replaces every cookie in the shared WebView cookie store with a given list, set under the
 * scheme-and-host part of a URL. getDefaultCookies builds such a list from the current user and
 * the cached auth info.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.User;

import java.util.ArrayList;
import java.util.List;

public class WebviewCookiesUtil {
	private static WebviewCookiesUtil mInstance = new WebviewCookiesUtil();
	public static WebviewCookiesUtil getInstance() {
		return mInstance;
	}
	
	/**
	 * 同步cookies
	 * @param context
	 * @param url
	 * @param cookieValues
	 */
	public void syncCookies(Context context, String url, List<String> cookieValues){
		// A null or empty list returns before the store is touched, so existing cookies survive.
		if (cookieValues == null || cookieValues.size() == 0) {
			LogUtil.e("syncCookies is null");
			return;
		}
		
		CookieSyncManager.createInstance(context);
		 CookieManager cookieManager = CookieManager.getInstance();
		 cookieManager.setAcceptCookie(true);
		 cookieManager.removeSessionCookie();//移除
		 cookieManager.removeAllCookie();
		String urlPrefix = getDomain(url);
		LogUtil.i("urlPrefix: " + urlPrefix);
		for (String cookie : cookieValues) {
			cookieManager.setCookie(urlPrefix, cookie);
	        CookieSyncManager.getInstance().sync();
		}
 		LogUtil.v("new cookies set: " + cookieValues.size());
	}
	
	private static String getDomain(String url) {
	  String ret = "";
	  int startPos = url.indexOf("://");
	  if (startPos > 0) {
		  int endPos = url.substring(startPos + 3).indexOf("/");
		  if (endPos > 0) {
			ret = url.substring(0, startPos + 3 + endPos);
		}
	  }
	 
	  if (ret.isEmpty()) {
		  LogUtil.e("url format is error.");
		  ret = url;
	  }
	  return ret;
	}
	
	public List<String> getDefaultCookies(Context context) {
		// Stays null when no user is found; otherwise the ut cookie comes first, and only when a
		// non-empty token is cached.
		List<String> cookies = null;
		User user = ProcessUtil.getUser(context);
		if (user != null) {
			cookies = new ArrayList<String>();
		
			TimAuthInfo utInfo = CacheManager.getTimAuthorInfo();
			if (utInfo != null && !TextUtils.isEmpty(utInfo.getUt())) {
				cookies.add("ut=" + utInfo.getUt());
			}
			cookies.add("user_name=" + user.getMobile());
			cookies.add("real_name=" + user.getRealName());
		}
		return cookies;
	}
}
