/*
 * Upload request that attaches the cached "ut" cookie to its URL when constructed. A reply is
 * treated as failed unless it parses as a BJQCodeMsg whose isSuccess() is true. No Context is
 * passed in, so it uses the application context from BaseApp for both the author info and the
 * cookie sync.
 */
package com.obteria.macyandlarry.api.bjq;

import com.android.volley.Response;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.valrivel.common.BaseApp;
import com.valrivel.common.http.CookieUtils;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.utils.GsonUtil;

public class BJQUploadRequest extends UploadRequest {

    public BJQUploadRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);

        String cookie = new WebBiz(BaseApp.getContext()).getCacheAuthorInfo().getUt();
        CookieUtils.syncCookie(BaseApp.getContext(), url, "ut", cookie);
    }

    @Override
    protected boolean hasError(String retStr) {
        // The default is true and exceptions are swallowed after logging, so an unparseable reply
        // is reported as an error.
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
}
