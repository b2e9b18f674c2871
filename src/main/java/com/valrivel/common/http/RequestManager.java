/*
 * Holds one process-wide Volley RequestQueue and wraps adding and cancelling requests on it; init
 * must run before any other call, since every queue method here dereferences mRequestQueue.
 */
package com.valrivel.common.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 网络请求管理类
 * <br>项目全局RequestQueue
 */
public class RequestManager {

    // 使用默认tag
    private static final String TAG = "default_tag";

    public static RequestQueue mRequestQueue;

    private RequestManager() {

    }

    public static void init(Context ctx) {
        // Repeated init calls keep the first queue, so only the Context from the first call is
        // ever passed to Volley.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(ctx);
        }
    }

    /**
     * 是否需要使用额外参数，对请求进行区分
     * @param request
     * @param tag 区分请求的tag，最基本的是用于取消请求的时候使用
     */
    public static Request doRequest(Request<?> request, Object tag) {
        // A null tag leaves the request's existing tag as it is.
        if (tag != null) {
            request.setTag(tag);
        }
        return mRequestQueue.add(request);
    }

    /**
     * 使用默认tag
     * @param request
     */
    public static Request doRequest(Request<?> request) {
        // Untagged callers all share "default_tag", so cancelAll with that string cancels every
        // one of them at once.
        return doRequest(request, TAG);
    }

    /**
     * 取消相同tag的所有请求
     * @param tag
     */
    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * 取消某一个请求
     * @param request
     */
    public static void cancelRequest(Request request) {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * 根据过滤器取消某些请求
     * @param filter
     */
    public static void cancelAll(RequestQueue.RequestFilter filter) {
        mRequestQueue.cancelAll(filter);
    }

}
