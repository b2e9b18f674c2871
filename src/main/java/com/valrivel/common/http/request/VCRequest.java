/*
 * Concrete GsonRequest that callers instantiate directly, usually with a Parser, since it adds no
 * parsing of its own.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.Response;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;

/**
 * 继承了{@link GsonRequest}的网络请求
 */
public class VCRequest<T> extends GsonRequest<T>{

    public VCRequest(Context ctx, VcomApi api, Response.Listener<T> listener, Response.ErrorListener errorListener,
                     Parser<T> parser) {
        // A null parser makes GsonRequest fall back to Gson with the reflected type.
        super(ctx, api, listener, errorListener, parser);
    }
}
