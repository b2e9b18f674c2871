/*
 * Uploads a message's attachments with RxJava before a follow-up observable runs. uploadAndSend
 * starts one upload chain per attachment: pictures upload the thumbnail and then the original, and
 * audio uploads its source file. Each upload wraps NoticeApi.uploadFile, removes "/uxin" from the
 * returned path and writes the result back into the AttachDescription, so the follow-up sees
 * server paths. collect folds all results into one emission, which then hands over to the
 * follow-up with concatMap. Progress goes out on EventBus through one shared UploadProcessEvent,
 * whose total is set by initUploadProcess before any progress is sent.
 */
package com.obteria.macyandlarry.business;

import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.notice.NoticeApi;
import com.obteria.macyandlarry.business.event.UploadProcessEvent;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * <p/>
 * 附件上传业务类
 * 功能描述：
 *  上传
 */

public class UploadModelImple {

    /**
     * Every occurrence is removed from each upload response, e.g. "/uxin/a/b.jpg" becomes
     * "/a/b.jpg".
     */
    protected static final CharSequence REGULAR = "/uxin";

    private EventBus eventBus = EventBus.getDefault();
    /**
     * A single event object is mutated and reposted, so every post hands subscribers the same
     * instance.
     */
    private UploadProcessEvent uploadProcessEvent = new UploadProcessEvent();


    protected void notifyUploadEnd(){
        // Only end changes; total and current keep their last values.
        uploadProcessEvent.end = true;
        eventBus.post(uploadProcessEvent);
    }

    protected void initUploadProcess(int totalCount){
        uploadProcessEvent.total = totalCount;
        LogUtil.d("开始上传附件，附件数量:" + totalCount);
    }

    protected void notifyUploadProcess(int current){
        int totalCount  = uploadProcessEvent.total;
        // Progress is posted only when total is above 1, so a single attachment produces no
        // progress events. For total 3 and current 2, current is set to 2 and the event is posted.
        if(totalCount <= 1 || totalCount < 0){
            return;
        }
        uploadProcessEvent.current = current;
        eventBus.post(uploadProcessEvent);

        if(totalCount == 0){
            notifyUploadEnd();
        }
    }

    /**
     * 上传并发送信息-组合方式
     * @param attach_list
     * @param thenObserable - 以Concat的方式连接到上传链接后
     */
    public Observable<?> uploadAndSend(List<AttachDescription> attach_list, Observable<?> thenObserable){
        // With an empty list, nothing is uploaded, no events are posted and thenObserable is
        // returned unchanged.
        if(BeanUtils.noEmptyList(attach_list)){
            initUploadProcess(attach_list.size());

            Observable<String> zipObservable = getUploadObservables(attach_list);
            final Observable<?> nextObservable = thenObserable;

            //附件全部上传完成后，再发送数据
            thenObserable = zipObservable.subscribeOn(Schedulers.io()).concatMap(new Func1<String, Observable<?>>() {
                @Override
                public Observable<?> call(String s) {
                    notifyUploadEnd();
                    return nextObservable;
                }
            });

        }
        return thenObserable;
    }

    private Observable<String> getUploadObservables(final List<AttachDescription> attach_list) {
        // flatMap subscribes all attachment uploads together. Progress is posted when an
        // attachment is mapped, before its upload finishes. indexOf returns the first equal
        // element, so equal entries report the same position.
        Observable<String> zipObservable = Observable.from(attach_list)
                .flatMap(new Func1<AttachDescription, Observable<String>>() {
                    @Override
                    public Observable<String> call(AttachDescription attachDescription) {
                        Observable<String> observable = uploadAttach(attachDescription);
                        notifyUploadProcess(attach_list.indexOf(attachDescription)+1);
                        return observable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {

                    }
                }).observeOn(Schedulers.io())
                .collect(new Func0<String>() {
                             @Override
                             public String call() {
                                 return null;
                             }
                         },
                        new Action2<String, String>() {
                            @Override
                            public void call(String key, String value) {

                            }
                        }
                );
        return zipObservable;
    }

    @NonNull
    private Observable<String> uploadAttach(final AttachDescription attach) {
        boolean pic = attach.isPic();
        return pic ? uploadPics(attach) : uploadAudio(attach);
    }

    @NonNull
    private Observable<String> uploadAudio(final AttachDescription attach) {
        // The audio file at source_url is uploaded, and source_url is replaced by the returned
        // path.
        return Observable.just(attach.source_url).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                return getUploadObservables(s);
            }
        }).doOnNext(new Action1<String>() {

            @Override
            public void call(String response) {
                LogUtil.d("上传音频成功：url=" + response);
                attach.source_url = response;
            }
        });
    }

    @NonNull
    private Observable<String> uploadPics(final AttachDescription attach) {
        // The thumbnail uploads first, and concat subscribes to the original only after it
        // completes. Each success replaces the matching path on the attachment, and a thumbnail
        // failure stops the original from uploading.
        Observable<String> thumbPicObservable = Observable.just(attach.getThumbImgUrl()).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                Observable<String> uploadObservables = getUploadObservables(s);
                return uploadObservables;
            }
        }).doOnNext(new Action1<String>() {

            @Override
            public void call(String response) {
                LogUtil.d("上传缩略图成功：url=" + response);
                attach.setThumbImgUrl(response);
            }
        });
        Observable<String> sourcePicObservable = Observable.just(attach.getSourseImgUrl()).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                return getUploadObservables(s);
            }
        }).doOnNext(new Action1<String>() {

            @Override
            public void call(String response) {
                LogUtil.d("上传原图成功：url=" + response);
                attach.setSourseImgUrl(response);
            }
        });

        return Observable.concat(thumbPicObservable, sourcePicObservable);
    }

    @NonNull
    private Observable<String> getUploadObservables(final String filePath) {
        // Bridges the callback API into an Observable. Each subscription starts a new upload;
        // success emits the cleaned path and completes, and failure passes the VolleyError to
        // onError.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                NoticeApi.uploadFile(filePath, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ret) {
                        subscriber.onNext(ret.replace(REGULAR, ""));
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
