/*
 * Runs a GsonRequest synchronously. The RequestFuture serves as both success and error listener,
 * and getResult enqueues the request on the shared RequestManager queue and blocks until the
 * future completes. Failures are then unwrapped back into VolleyError subtypes, and
 * RequestManager.init must have run first.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;

import java.util.concurrent.ExecutionException;

/**
 * Description:使用RequestFuture同步实现请求
 */
public abstract class SynRequest<T> extends GsonRequest<T> {
    public RequestFuture<T> future;

    public SynRequest(Context ctx, VcomApi api, RequestFuture<T> future) {
        this(ctx, api, future, null);
    }

    public SynRequest(Context ctx, VcomApi api, RequestFuture<T> future, Parser<T> parser) {
        // RequestFuture implements both Response.Listener and Response.ErrorListener, so it
        // receives either outcome.
        super(ctx, api, future, future, parser);
        this.future = future;
    }

    /**
     * @deprecated 请尽量使用继承这个类的方式
     * @param ctx
     * @param api
     * @param parser
     * @return
     */
    @Deprecated
    public static <T> SynRequest<T> instance(Context ctx, VcomApi api, Parser<T> parser) {
        RequestFuture<T> future = RequestFuture.newFuture();
        // The empty anonymous subclass is needed because SynRequest is abstract.
        return new SynRequest<T>(ctx, api, future, parser) {};
    }

    /**
     * @throws VolleyError
     * @return T
     */
    public T getResult() throws VolleyError {
        try {
            Object tag = this.getTag();
            // Without an explicit tag the Context is used, so RequestManager.cancelAll(ctx)
            // cancels the pending synchronous requests of that context.
            if (tag == null) tag = ctx;
            RequestManager.doRequest(this, tag);
            // Blocks the calling thread with no time limit of its own; the request's retry policy
            // timeout is what ends a slow call with an error.
            return future.get();
        } catch (InterruptedException e) {
            throw new VolleyError("请求中断");
        } catch (AssertionError e) {
            throw new TimeoutError();//并不确定是真实的超时错误
        } catch (ExecutionException e) {
            // Volley errors arrive wrapped in ExecutionException. The cause is rethrown as it is
            // when convertError recognises it, and otherwise wrapped in a plain VolleyError.
            Throwable cause = e.getCause();
            VolleyError error = convertError(cause);
            if (error == null) error = new VolleyError(cause);
            throw error;
        } catch (Exception e) {
            e.printStackTrace();
            throw new VolleyError(e);
        }
    }

    /**
     * Returns the cause cast to its own VolleyError type for the listed kinds, and null for
     * anything else.
     */
    private VolleyError convertError(Throwable cause) {
        VolleyError error = null;
        if (cause instanceof TimeoutError) {
            error = (TimeoutError) cause;
        } else if (cause instanceof AuthFailureError) {
            error = (AuthFailureError) cause;
        } else if (cause instanceof ServerError) {
            error = (ServerError) cause;
        } else if (cause instanceof NetworkError) {
            error = (NetworkError) cause;
        } else if (cause instanceof NoConnectionError) {
            error = (NoConnectionError) cause;
        } else if (cause instanceof DBError) {
            error = (DBError) cause;
        } else if (cause instanceof DataParseError) {
            error = (DataParseError) cause;
        }
        return error;
    }
}
