/*
 * Sends a request whose reply counts as successful only if it parses as a BJQCodeMsg envelope
 * reporting success. It is then turned into T. Before the request goes out, the constructor reads
 * the cached "ut" value through WebBiz and syncs it as a cookie for the API URL. If a parser was
 * set, parseNetData uses it; otherwise parsing falls back to the superclass.
 */
package com.obteria.macyandlarry.api.bjq;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.CookieUtils;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.utils.GsonUtil;

public class BJQRequest<T> extends GsonRequest<T> {


    /**
     * Optional parser; while null, parseNetData uses the superclass parsing.
     */
    private Parser<T> mparser;

    public BJQRequest(Context ctx, VcomApi vcAPI, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(ctx, vcAPI, listener, errorListener);
        // The cookie value is read once, at construction, so a "ut" cached after this point is not
        // sent by this instance.
        String cookie = new WebBiz(ctx).getCacheAuthorInfo().getUt();
        CookieUtils.syncCookie(ctx, vcAPI.url, "ut", cookie);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {


        return super.parseNetworkResponse(response);
    }

    @Override
    protected boolean hasError(String retStr) {
        // Starts as true, and a parse exception is only logged, so a reply that cannot be read as
        // BJQCodeMsg counts as an error.
        boolean hasError = true;
        try {
            BJQCodeMsg msg = GsonUtil.fromJson(retStr, com.obteria.macyandlarry.entity.BJQCodeMsg.class);
            if (msg.isSuccess()) {
                hasError = false;
            } else {
                hasError = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasError;
    }

    @Override
    protected T parseNetData(String retStr) throws DataParseError {
        if(mparser != null){
            return mparser.parse(retStr);
        }
        return super.parseNetData(retStr);
    }

    @Override
    public void setParser(Parser<T> mParser) {
        this.mparser = mParser;
    }
}
