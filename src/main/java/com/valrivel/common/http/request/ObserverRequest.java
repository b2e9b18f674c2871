/*
 * Exposes the blocking SynRequest result as an RxJava Observable.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.http.VcomApi;

import rx.Observable;

/**
 * 使用rx.Observer响应式编程-实现{@link ObserverRequest}请求
 */
public abstract class ObserverRequest<T> extends SynRequest<T> {

    public ObserverRequest(Context context, VcomApi api, RequestFuture<T> future){
        super(context, api, future);
    }

    public Observable<T> getObserverResult() {
        try {
            // The request runs and blocks here, when getObserverResult is called, not when the
            // Observable is subscribed; the Observable only replays the outcome as one item or an
            // error.
            T result = getResult();
            return Observable.just(result);
        } catch (VolleyError volleyError) {
            volleyError.printStackTrace();
            return Observable.error(volleyError);
        }
    }
}
