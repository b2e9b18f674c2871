/*
 * Adapts two callback-style THWApi requests, urging homework and reminding about a notice, into
 * RxJava Observables. Both follow one pattern: the request starts only when the Observable is
 * subscribed, a response is emitted once and followed by completion, and a Volley error ends the
 * stream through onError.
 */
package com.obteria.macyandlarry.business.notice.urginghw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.homework.THWApi;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;

import rx.Observable;
import rx.Subscriber;

public class THWUrgingHwModelImple implements THWUrgingHwModel {
    @Override
    public Observable<Message> urgingHW(final HWContent hwContent) {

        // Observable.create defers THWApi.urgingHw until subscription, so each subscribe sends a
        // new request.
        return Observable.create(new Observable.OnSubscribe<Message>() {

            @Override
            public void call(final Subscriber<? super Message> subscriber) {
                THWApi.urgingHw(hwContent, new Response.Listener<Message>() {
                    @Override
                    public void onResponse(Message msg) {
                        subscriber.onNext(msg);
                        subscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        subscriber.onError(volleyError);
                    }
                });
            }
        });
    }

    @Override
    public Observable<Message> remindNotice(final MessageTheme messageTheme) {

        return Observable.create(new Observable.OnSubscribe<Message>() {

            @Override
            public void call(final Subscriber<? super Message> subscriber) {
                THWApi.remindNotice(messageTheme, new Response.Listener<Message>() {
                    @Override
                    public void onResponse(Message msg) {
                        // The server's Message is passed on as it is, including null;
                        // THWUrgingHwPresenter treats a null Message as giving no success
                        // callback.
                        subscriber.onNext(msg);
                        subscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        subscriber.onError(volleyError);
                    }

                });
            }
        });
    }
}
