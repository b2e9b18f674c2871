/*
 * Drives the class-circle screen by running BJQModel observables on io threads and sending results
 * to a BJQView on the main thread. There are three loads: newest posts straight from the network,
 * cached posts for a first display, and older posts from the cache with a network fallback. The
 * network and older loads remove topics the screen already holds and record request times. Cached
 * topics start a separate background refresh of comment and like status, which is applied to the
 * in-memory data. switchClassId or setIsself needs to come before loads that use request times.
 */
package com.obteria.macyandlarry.business.bjq;

import android.support.annotation.Nullable;

import com.obteria.macyandlarry.business.base.BasePresenter;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.TopicStatus;
import com.obteria.macyandlarry.exception.BJQException;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BJQPresenter extends BasePresenter {
    private BJQModel bjqModel;
    private BJQView BJQView;

    public BJQPresenter(BJQModel bjqModel, BJQView bjqView) {
        super(bjqModel, bjqView);
        this.bjqModel = bjqModel;
        this.BJQView = bjqView;
    }


    /**
     * 不请求缓存数据，直接返回最新的
     *
     * @param memoryInfo
     */
    public void loadNewData(final TopicInfo memoryInfo) {
        // The filter runs before the request time is saved, so saveNewestRequestTime sees only
        // topics the screen does not already hold.
        bjqModel.getNetNewData(memoryInfo)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo topicInfo) {
                        bjqModel.filterTopicData(topicInfo, memoryInfo);
                    }
                })
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo topicInfo) {
                        bjqModel.saveNewestRequestTime(topicInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicInfo>() {
                    @Override
                    public void onNext(TopicInfo topicInfo) {
                        //如果还有更多，则需要清空缓存，清空缓存操作，只有当网络有数据的情况下，才会清空
                        if (topicInfo.has_more) {
                            // Runs before showNewData, so clearing happens before the new page is
                            // shown. This matches the model having emptied the store for this same
                            // response.
                            BJQView.onClearCache();
                        }
                        BJQView.showNewData(topicInfo);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        BJQView.dismissLoading();
                        // convertError turns any non-Volley failure into a plain VolleyError for
                        // the view.
                        BJQView.onError(convertError(e));
                    }
                });
    }

    /**
     * 加载缓存数据，并更新评论点赞
     *
     * @param memoryInfo
     */
    public void loadCacheData(final TopicInfo memoryInfo) {
        // Shown on the calling thread before the cache read starts. Both the result path and the
        // error path dismiss it.
        BJQView.showLoading();
        bjqModel.getCacheData(memoryInfo)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo localOldData) {
                        if (localOldData != null && localOldData.items != null) {
                            // Starts a separate subscription and returns at once, so the cached
                            // data is shown without waiting for the status request. The statuses
                            // are applied to memoryInfo, not to the cached result.
                            updateStatus(localOldData, memoryInfo);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicInfo>() {

                    @Override
                    public void onNext(TopicInfo topicInfo) {
                        BJQView.dismissLoading();
                        // The cached result is passed on as is, even when it is null or has no
                        // items.
                        BJQView.showCacheData(topicInfo);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        BJQView.dismissLoading();
                        BJQView.onError(convertError(e));
                    }
                });
    }

    public void loadOldData(final TopicInfo memoryInfo) {
        // For each result the steps run in order: pick cached or network data, run checkLocalMax
        // on the store, remove topics already on screen, then save the old request time from what
        // is left.
        bjqModel.getCacheData(memoryInfo)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<TopicInfo, Observable<TopicInfo>>() {
                    @Override
                    public Observable<TopicInfo> call(TopicInfo topicInfo) {
                        return checkOldData(topicInfo, memoryInfo);
                    }
                })
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo topicInfo) {
                        bjqModel.checkLocalMax();
                    }
                })
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo topicInfo) {
                        bjqModel.filterTopicData(topicInfo, memoryInfo);
                    }
                })
                .doOnNext(new Action1<TopicInfo>() {
                    @Override
                    public void call(TopicInfo topicInfo) {
                        bjqModel.saveOldRequestTime(topicInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicInfo>() {
                    @Override
                    public void onNext(TopicInfo topicInfo) {
                        BJQView.showOldData(topicInfo);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the other loads, failures are wrapped in a BJQException with isUp
                        // false instead of going through convertError, and no loading is
                        // dismissed.
                        e.printStackTrace();
                        BJQException bjqException = new BJQException(e);
                        bjqException.isUp = false;
                        BJQView.onError(bjqException);
                    }
                });
    }

    @Nullable
    private Observable<TopicInfo> checkOldData(TopicInfo localOldData, TopicInfo memoryInfo) {
        Observable<TopicInfo> resultObservable;
        // Falls back to the network only when the cache gives nothing usable. A null result or a
        // null items list fetches using memoryInfo's request time. Any non-null list, even an
        // empty one, is used as is and gets a status refresh.
        if (localOldData == null || localOldData.items == null) {
            resultObservable = bjqModel.getNetOldData(memoryInfo);
        } else {
            updateStatus(localOldData, memoryInfo);
            resultObservable = Observable.just(localOldData);
        }
        return resultObservable;
    }

    /**
     * 更新评论点赞
     *
     * @param localOldData
     * @param memoryInfo
     */
    private void updateStatus(TopicInfo localOldData, final TopicInfo memoryInfo) {
        bjqModel.getUpdateStatus(localOldData)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<TopicStatus>, Boolean>() {
                    @Override
                    public Boolean call(List<TopicStatus> statusList) {
                        // memoryInfo.updateStatus runs on the io thread, and its Boolean decides
                        // whether the view redraws statuses.
                        return memoryInfo.updateStatus(statusList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures stay in the log, and the view's onError is not called for a
                        // status refresh.
                        LogUtil.d("更新评论点赞失败:reason=" + e.getClass().getName());
                    }

                    @Override
                    public void onNext(Boolean update) {
                        if (update) {
                            BJQView.showNewStatus();
                        }
                    }
                });
    }

    /**
     * 切换班级id
     *
     * @param classId 班级Id
     */
    public void switchClassId(String classId) {
        bjqModel.switchClassId(classId);
    }

    /**
     * 切换是否是自己情况
     *
     * @param isself true:自己班级圈，false:别人班级圈
     */
    public void setIsself(boolean isself) {
        bjqModel.setIsself(isself);
    }
}
