/*
 * Publishes a notice by wrapping the Volley publish call in an RxJava Observable and passing it,
 * with the theme's attachment list, to UploadModelImple.uploadAndSend, whose result is returned.
 * The local save and the draft get, save and delete calls all go through one MessageThemeDBO
 * instance.
 */
package com.obteria.macyandlarry.business.notice.publish;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.notice.NoticeApi;
import com.obteria.macyandlarry.business.UploadModelImple;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.MessageTheme;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class NoticePublishModelImple implements NoticePublishModel {

    private final MessageThemeDBO themeDBO = new MessageThemeDBO();

    @Override
    public Observable<MessageTheme> publish(final MessageTheme msgTheme) {
        final List<AttachDescription> attach_list= msgTheme.getAttach_list();
        // Observable.create is lazy, so the publish request is sent only when the returned chain
        // is subscribed, not when publish is called.
        Observable<MessageTheme> thenObservable = Observable.create(new Observable.OnSubscribe<MessageTheme>() {
            @Override
            public void call(final Subscriber<? super MessageTheme> subscriber) {
                NoticeApi.publish(msgTheme, new Response.Listener<MessageTheme>() {
                    @Override
                    public void onResponse(MessageTheme messageTheme) {
                        // A response emits the server's theme once and then completes, and a
                        // Volley failure goes to onError, so each subscription ends in one of the
                        // two.
                        subscriber.onNext(messageTheme);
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

        return (Observable<MessageTheme>) new UploadModelImple().uploadAndSend(attach_list, thenObservable);
    }

    @Override
    public boolean save(MessageTheme messageTheme) {
        return themeDBO.save(messageTheme);
    }

    @Override
    public boolean saveDraft(MessageTheme messageTheme) {
        return themeDBO.saveDraft(messageTheme);
    }

    @Override
    public MessageTheme getDraft() {
        // getDraft and delDraft pass the same argument, 10; change both together, or the draft
        // that is read will not be the one that is deleted.
        return themeDBO.getDraft(10);
    }

    @Override
    public void delDraft() {
        themeDBO.delDraft(10);
    }
}
