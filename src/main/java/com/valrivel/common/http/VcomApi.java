/*
 * Describes one HTTP call (method, URL, timeout, parameters and headers), which BaseRequest reads
 * when it builds and sends the Volley request. The getters return the live maps, so entries added
 * after the request is built are still seen if Volley has not yet read them.
 */
package com.valrivel.common.http;

import android.support.v4.util.ArrayMap;

import com.valrivel.common.BaseApp;
import com.valrivel.common.http.config.RequestConfig;
import com.valrivel.common.utils.NetHelper;

import java.util.Map;

/**
 * 请求Api
 * 	<br> 这里请务必保证传入method与url是对应的，不然请求会出错
 */
public class VcomApi {

	public HttpMethod method;
	public String url;
	public int time_out = RequestConfig.DEFAULT_TIME_OUT;
	public final boolean authRequired = RequestConfig.AUTHREQUIRED;
	
	private Map<String, Object> request_params = new ArrayMap<String, Object>();
	private final Map<String,String> requestHeader =  new ArrayMap<>();

	/**
	 * The numbers match Volley's Request.Method constants, because BaseRequest passes getValue()
	 * straight to the Request constructor.
	 */
	public enum HttpMethod {
		DEPRECATED_GET_OR_POST(-1),
		GET(0),
		POST(1),
		PUT(2),
		DELETE(3);

		private int value;
		HttpMethod(int value) {
			this.value = value;
		}
		public int getValue() {
			return this.value;
		}
	}

    public VcomApi(HttpMethod method, String url, int timeOut) {
        this.method = method;
        this.url = url;
        checkTimeOut(timeOut);
    }

    public VcomApi(HttpMethod method, String url) {
		this(method, url, 0);
    }

    private void checkTimeOut(int timeOut) {
        // A positive timeOut is used as given; zero or less, which the two shorter constructors
        // pass, falls back to the RequestConfig timeouts.
        if (timeOut <= 0) {
            if (NetHelper.isWifi(BaseApp.getContext()))
                time_out = RequestConfig.WIFI_TIME_OUT;
            else if (NetHelper.isMobile(BaseApp.getContext()))
                time_out = RequestConfig.MOBILE_TIME_OUT;
            else
                time_out = RequestConfig.DEFAULT_TIME_OUT;

            time_out = RequestConfig.DEFAULT_TIME_OUT;
        } else
            time_out = timeOut;
    }
	
	/**
	 * A URL-only api defaults to POST.
	 */
	public VcomApi(String url) {
		this(HttpMethod.POST,url, 0);
	}
	
	public void adRequestHeader(String header,String value){
		requestHeader.put(header,value);
	}

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    public Map<String, Object> getParams() {
        return request_params;
    }

    public void addParams(String key, Object value) {
        // Null values are dropped, so a key given null is left out of the request entirely rather
        // than sent as "null".
        if (value != null)
            request_params.put(key, value);
    }
}
