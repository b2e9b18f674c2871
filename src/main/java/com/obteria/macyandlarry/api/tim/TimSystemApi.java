/*
 * Calls a user-action endpoint, plus a separate playtime endpoint, with both URLs read from string
 * resources. Each call to the shared URL selects its server action with a distinct at value. Most
 * methods are asynchronous: they build a VCRequest with a parser, hand it to RequestManager, and
 * results and errors go to the caller's listeners. getAreaInfo and getOrganizationInfo instead
 * return parsed AreaCodeItem lists directly. Those two also set time_out to CONTACT_TIME_OUT and
 * take ut from BaseApi, whereas the asynchronous calls that send ut receive it from their caller.
 */
package com.obteria.macyandlarry.api.tim;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.parser.AreaCodeParser;
import com.obteria.macyandlarry.api.parser.CommonParser;
import com.obteria.macyandlarry.api.parser.TimLoginParser;
import com.obteria.macyandlarry.entity.AreaCodeItem;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class TimSystemApi extends BaseApi {

    /**
     * Assigned to api.time_out only in the two synchronous area lookups.
     */
    public static final int CONTACT_TIME_OUT = 30000;

    /**
     * Sends the credentials as u and p and parses the reply into TimAuthInfo with TimLoginParser;
     * unlike the other calls to this URL, no ut is included.
     */
    public static void login(Context mContext, String u, String p, Response.Listener<TimAuthInfo> loginListener, Response.ErrorListener errorListener) {
        String url = mContext.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.addParams("at", "4");
        api.addParams("u", u);
        api.addParams("p", p);
        VCRequest<TimAuthInfo> request = new VCRequest<TimAuthInfo>(mContext, api,
                loginListener, errorListener, new TimLoginParser());
        RequestManager.doRequest(request, mContext);
    }

    public static List<AreaCodeItem> getAreaInfo(Context mContext, String ac) throws VolleyError {
        String url = mContext.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.time_out = CONTACT_TIME_OUT;
        api.addParams("at", "7");
        api.addParams("ut", getUT());
        api.addParams("ac", ac);
        // The parser is attached after construction and before getResult, which returns the parsed
        // list or throws VolleyError.
        RequestFuture<List<AreaCodeItem>> future = RequestFuture.newFuture();
        SynRequest<List<AreaCodeItem>> mRequest = new SynRequest<List<AreaCodeItem>>(mctx, api, future) {

        };
        mRequest.setParser(new AreaCodeParser());
        return mRequest.getResult();
    }

    /**
     * Same request as getAreaInfo with an extra gt value and a different at, parsed by the same
     * AreaCodeParser, so both return AreaCodeItem lists.
     */
    public static List<AreaCodeItem> getOrganizationInfo(Context mContext, String gt, String ac) throws VolleyError {
        String url = mContext.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.time_out = CONTACT_TIME_OUT;
        api.addParams("at", "8");
        api.addParams("ut", getUT());
        api.addParams("gt", gt);
        api.addParams("ac", ac);
        RequestFuture<List<AreaCodeItem>> future = RequestFuture.newFuture();
        SynRequest<List<AreaCodeItem>> mRequest = new SynRequest<List<AreaCodeItem>>(mctx, api, future) {

        };
        mRequest.setParser(new AreaCodeParser());
        return mRequest.getResult();
    }

    /**
     * Targets its own URL rather than the user-action one; code, time, duration and videoTime are
     * sent as ad, e, tl and l, and the reply reaches the listener as a String from CommonParser.
     */
    public static void uploadPlayTime(Context mContext, String code, long time, long videoTime,
                                      long duration,Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = mContext.getResources().getString(R.string.url_bxk_upload_playtime);
        VcomApi api = new VcomApi(url);
        api.addParams("at", "2");
        api.addParams("ad", code);
        api.addParams("e", time);
        api.addParams("tl", duration);
        api.addParams("l", videoTime);
        VCRequest<String> request = new VCRequest<String>(mContext, api, listener, errorListener, new CommonParser());
        RequestManager.doRequest(request, mContext);
    }

    /**
     * This method, getUserInfo and getJobTypeInfo differ only in their at value and, for
     * getJobTypeInfo, the extra k parameter; all three pass the reply to the listener as a String
     * via CommonParser.
     */
    public static void judgeForcedJump(Context mContext, String ut, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = mContext.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.addParams("at", "16");
        api.addParams("ut", ut);
        VCRequest<String> request = new VCRequest<String>(mContext, api, listener, errorListener, new CommonParser());
        RequestManager.doRequest(request, mContext);
    }

    public static void getUserInfo(Context mContext, String ut, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = mContext.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.addParams("at", "5");
        api.addParams("ut", ut);
        VCRequest<String> request = new VCRequest<String>(mContext, api, listener, errorListener, new CommonParser());
        RequestManager.doRequest(request, mContext);
    }

    public static void getJobTypeInfo(Context mContext, String ut, String k, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = mContext.getResources().getString(R.string.url_tim_useraction);
        VcomApi api = new VcomApi(url);
        api.addParams("at", "6");
        api.addParams("ut", ut);
        api.addParams("k", k);
        VCRequest<String> request = new VCRequest<String>(mContext, api, listener, errorListener, new CommonParser());
        RequestManager.doRequest(request, mContext);
    }
}
