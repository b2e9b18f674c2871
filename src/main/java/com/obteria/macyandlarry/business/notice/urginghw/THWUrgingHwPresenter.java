/*
 * Presenter for the urging and reminder actions: each method shows loading, runs the matching
 * model call through an io-scheduled flatMap, then returns to the main thread to dismiss loading
 * and notify the view. Both actions report success through the same onUrgingHwSuccess callback.
 */
package com.obteria.macyandlarry.business.notice.urginghw;

import com.obteria.macyandlarry.business.base.BasePresenter;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class THWUrgingHwPresenter extends BasePresenter {
    private final ITHWUrgingHwView mvpView;
    private final THWUrgingHwModel model;

    public THWUrgingHwPresenter(THWUrgingHwModel model, ITHWUrgingHwView baseMVPView) {
        super(model, baseMVPView);
        this.model = model;
        this.mvpView = baseMVPView;
    }

    public void urgingHW(HWContent hwContent){
        mvpView.showLoading();

        // Observable.just plus subscribeOn(io) makes the flatMap, and so the subscription to the
        // model's request, start on the io scheduler instead of the caller's thread.
        Observable.just(hwContent).subscribeOn(Schedulers.io()).flatMap(new Func1<HWContent, Observable<Message>>() {
            @Override
            public Observable<Message> call(HWContent HWContent) {

                return model.urgingHW(HWContent);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Message>() {
            @Override
            public void onCompleted() {

            }

            // Loading is dismissed on both the error path and the value path because onCompleted
            // does nothing.
            @Override
            public void onError(Throwable e) {
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(Message msg) {
                mvpView.dismissLoading();
                // A null Message dismisses loading but calls neither success nor error, so the
                // view gets no outcome.
                if(msg != null){
                    mvpView.onUrgingHwSuccess();
                }
            }
        });

    }


    public void remindNotice(MessageTheme messageTheme) {

        mvpView.showLoading();

        // Same pipeline as urgingHW with the reminder call; the view cannot tell the two successes
        // apart, since both call onUrgingHwSuccess.
        Observable.just(messageTheme).subscribeOn(Schedulers.io()).flatMap(new Func1<MessageTheme, Observable<Message>>() {
            @Override
            public Observable<Message> call(MessageTheme MessageTheme) {

                return model.remindNotice(MessageTheme);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Message>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(Message msg) {

                mvpView.dismissLoading();
                if (msg != null) {
                    mvpView.onUrgingHwSuccess();
                }
            }
        });
    }

}
