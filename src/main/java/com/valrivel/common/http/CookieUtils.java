/*
 * Stores name=value cookies for a domain in the WebView CookieManager and flushes them with
 * CookieSyncManager; the map overload repeats the single-pair call for each entry.
 */
package com.valrivel.common.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Map;

public class CookieUtils{

	public static void syncCookie(Context ctx,String domain,Map<String, String> cookieMaps){
		for(Map.Entry<String, String> entry:cookieMaps.entrySet()){
			syncCookie(ctx,domain,entry.getKey(),entry.getValue());
		}
	}
	/**
	 * 保存cookie
	 * @param ctx
	 * @param domain 要保存cookie的域名
	 * @param key 
	 * @param value
	 */
	public static void syncCookie(Context ctx,String domain,String key,String value){
		// createInstance has to run before CookieSyncManager.getInstance() is called below.
		CookieSyncManager.createInstance(ctx);  
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.setAcceptCookie(true);  
	    // A null domain, key or value skips the write silently, although cookies are still
	    // switched on above.
	    if(domain!=null&&key!=null&&value!=null){
	    	 cookieManager.setCookie(domain, key+"="+value);
		     CookieSyncManager.getInstance().sync();
	    }
	}
}
