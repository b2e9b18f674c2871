/*
 * Drives notice publishing: it shows loading, runs the model's publish, saves the returned theme
 * locally, clears the draft, and reports success or error to the view on the main thread. Saving
 * and loading a draft pass straight through to the model.
 */
package com.obteria.macyandlarry.business.notice.publish;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.business.base.BasePresenter;
import com.obteria.macyandlarry.entity.MessageTheme;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NoticePulishPresenter extends BasePresenter {

    private final NoticePublishModel model;
    private final INoticePublishView mvpView;

    public NoticePulishPresenter(NoticePublishModel model, INoticePublishView baseMVPView) {
        super(model, baseMVPView);
        this.model = model;
        this.mvpView = baseMVPView;
    }

    public void publish(MessageTheme messageTheme){

        mvpView.showLoading();
        // subscribeOn moves the subscription, and so the start of the publish request, onto the io
        // scheduler; map turns the server's theme into the boolean result of the local save.
        Observable<Boolean> observable = model.publish(messageTheme).subscribeOn(Schedulers.io()).map(new Func1<MessageTheme, Boolean>() {
            @Override
            public Boolean call(MessageTheme MessageTheme) {
                return model.save(MessageTheme);
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                model.delDraft();
            }
        });

        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(Boolean ret) {
                mvpView.dismissLoading();
                // false means the local save failed after the server publish emitted, so the view
                // gets a generic error instead of success.
                if (ret) {
                    mvpView.onPublishSuccess();
                } else {
                    mvpView.onError(new VolleyError("操作失败"));
                }
            }
        });

    }

    public void saveDraft(MessageTheme messageTheme){
        model.saveDraft(messageTheme);
    }

    public MessageTheme getDraft(){
        return model.getDraft();
    }
}
