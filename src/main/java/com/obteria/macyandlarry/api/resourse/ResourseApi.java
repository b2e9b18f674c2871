/*
 * Requests a resource description with a GET call and delivers it asynchronously, parsed by
 * ResParser, to the given listeners. readResourse picks one of two URLs and parameter sets by
 * type, and readFavResourse reuses it with the current user's register name.
 */
package com.obteria.macyandlarry.api.resourse;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.VolleyCookieManager;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.ResParser;
import com.obteria.macyandlarry.entity.ResDescription;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

public class ResourseApi extends BaseApi{
	
	public static void readResourse(Context context, final Integer type,
			final String rcode, final String userName, final Response.Listener<ResDescription> resListener,
			final Response.ErrorListener errorListener) {
		VcomApi api = new VcomApi(VcomApi.HttpMethod.GET,getYjtUrl(R.string.url_get_resourse));
		// A null type fails this equals check and takes the else branch; type 2 replaces the URL
		// and sends the code as ids and the user name as teachernumber.
		if (Integer.valueOf(2).equals(type)) {
			api.url = getYjtUrl(R.string.url_get_resourse2);
			api.addParams("ids", rcode);
			api.addParams("teachernumber", userName);
			api.addParams("filterType", "2");
			api.addParams("ct", "0");
			api.addParams("requestType", "moblie");
		} else {
			api.addParams("userName", userName);
			api.addParams("rcode", rcode);
			api.addParams("filterType", "2");
			api.addParams("ct", "0");
		}

		VCRequest<ResDescription> request = new VCRequest<ResDescription>(context,api,resListener,errorListener,new ResParser());
		// Must follow the branch, because type 2 changes api.url and the ut cookie has to be set
		// for the URL actually requested before doRequest sends it.
		VolleyCookieManager.setCookies(api.url, new String[] { "ut" });
		RequestManager.doRequest(request, context);
	}
	
	public static void readFavResourse(Context context, final String rcode, 
			final Response.Listener<ResDescription> resListener,
			final Response.ErrorListener errorListener) {
		// Type 1 takes the else branch, so the code is sent as rcode together with the user's
		// register name.
		readResourse(context, 1, rcode, getUser().getRegisterName(), resListener, errorListener);
	}
}
