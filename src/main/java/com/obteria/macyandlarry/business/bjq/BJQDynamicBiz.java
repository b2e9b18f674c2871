/*
 * Finds the newest class-circle post for the user's class and hands it to an IBJQDynamic on the
 * main thread. loadNewDynamic builds one RxJava chain that runs on an io thread. It gets sign-on
 * info from the cache or from a direct login, picks a class, and reads the newest time stored
 * locally for that class. It then asks the server for the newest post since that time, and uses
 * the newest stored post when the request fails. Failures of the chain are only logged, and the
 * caller keeps the returned Subscription to cancel the work.
 */
package com.obteria.macyandlarry.business.bjq;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.bjq.BJQApi;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.database.BjqTopicDao;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BJQDynamicBiz {
    public static final String VIEW_TAG_CONTENT = "tag_bjq_dynamic_content";
    public static final String VIEW_TAG_NUM = "tag_bjq_dynamic_num";
    private BjqTopicDao bjqTopicDao = new BjqTopicDao();
    /**
     * Field initializers run in textual order, so this application context is already set when
     * bjqModel and webBiz below are built with it.
     */
    private final Context context = UxinApplication.getContext();
    private BJQModelImple bjqModel = new BJQModelImple(context);
    private final WebBiz webBiz = new WebBiz(context);
    private IBJQDynamic dynamicImpel;

    public BJQDynamicBiz(IBJQDynamic dynamicImpel) {
        this.dynamicImpel = dynamicImpel;
    }

    public Subscription loadNewDynamic() {
        return Observable.just("")//更新班级圈动态
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<SSOAuthInfo>>() {
                    @Override
                    public Observable<SSOAuthInfo> call(String s) {
                        try {
                            //判断是否有单点登录缓存
                            SSOAuthInfo authorInfo = webBiz.getCacheAuthorInfo();
                            // A login call runs only when no cached auth info exists. Its result
                            // is cached, so later calls skip the network.
                            if (authorInfo == null) {
                                //获取单点登录
                                authorInfo = BaseApi.syncLoginSSO();
                                //设置单点登录缓存
                                CacheManager.setAuthorInfo(authorInfo);
                            }
                            return Observable.just(authorInfo);
                        } catch (VolleyError error) {
                            error.printStackTrace();
                            // The error Observable ends the chain and reaches onError below, which
                            // only logs it.
                            return Observable.error(error);
                        }
                    }
                })
                .map(new Func1<SSOAuthInfo, SSOClassInfo>() {
                    @Override
                    public SSOClassInfo call(SSOAuthInfo authInfo) {
                        try {
                            return getSsoClassInfo(context, authInfo, webBiz);
                        } catch (VolleyError error) {
                            error.printStackTrace();
                            Observable.error(error.getCause());
                            return null;
                        }
                    }
                })
                .flatMap(new Func1<SSOClassInfo, Observable<String[]>>() {
                    @Override
                    public Observable<String[]> call(SSOClassInfo classInfo) {
                        return Observable.just(getRequestParams(classInfo));
                    }
                })
                .flatMap(new Func1<String[], Observable<Topic>>() {
                    @Override
                    public Observable<Topic> call(String[] params) {
                        // processNet does not emit an error for a VolleyError. It emits a Topic
                        // flagged empty instead, which checkResult turns into a local lookup.
                        return processNet(params);
                    }
                })
                .map(new Func1<Topic, Topic>() {
                    @Override
                    public Topic call(Topic topic) {
                        return checkResult(topic);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Topic>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the exception class name is logged, and showDynamic is not called.
                        LogUtil.e("加载班级圈动态失败:reason=" + e.getClass().getName());
                    }

                    @Override
                    public void onNext(Topic topic) {
                        dynamicImpel.showDynamic(topic);
                    }
                });
    }

    @NonNull
    private Topic checkResult(Topic topic) {
        // A null input gives null. A Topic flagged empty is replaced by the newest stored post for
        // its classid. Any other Topic is returned with isnet true. Example: a failed request for
        // class c1 yields {classid=c1, empty=true}, and the result is queryNewestDynamic("c1").
        if (topic == null) {
            return null;
        }
        if (topic.empty) {
            topic.isnet = false;
            BjqTopicDao bjqTopicDao = new BjqTopicDao();
            Topic dataTopic = bjqTopicDao.queryNewestDynamic(topic.classid);
            return dataTopic;
        } else {
            topic.isnet = true;
            return topic;
        }
    }

    @Nullable
    private Observable<Topic> processNet(String[] params) {
        Object o;

        try {
            // params[0] is the class id and params[1] the start time, in the order
            // getRequestParams builds them. The class id is copied onto the result in both
            // branches so checkResult can query the store by it.
            Topic data = BJQApi.loadNewestDynamic(UxinApplication.getContext(), params[0],
                    params[1]);
            data.classid = params[0];
            o = Observable.just(data);
        } catch (VolleyError e) {
            Topic data = new Topic();
            data.classid = params[0];
            data.empty = true;
            o = Observable.just(data);
        }
        return (Observable<Topic>) o;
    }

    @NonNull
    private String[] getRequestParams(SSOClassInfo classInfo) {
        String classId = classInfo.classId;
        // Pairs the class id with the newest time stored for that class, so the request asks only
        // for posts after it.
        String startTime = bjqTopicDao.queryNewestTime(classId);
        String[] params = {classId, startTime};
        return params;
    }

    /**
     * @param context
     * @param authInfo 单点登录信息
     * @param webBiz   业务处理
     * @return 该学生对应的班级信息
     * @throws VolleyError
     */
    @Nullable
    private SSOClassInfo getSsoClassInfo(Context context, SSOAuthInfo authInfo, WebBiz
            webBiz) throws VolleyError {
        SSOClassInfo classInfo;
        // A class saved through BJQModelImple.saveCacheClass wins. Only without one is the first
        // entry of the login's schoolClasses used. Example: with no saved class, schoolClasses [A,
        // B] gives A, and a null or empty list gives null.
        classInfo = bjqModel.getCacheClass();
        if (classInfo == null) {
            if (authInfo != null) {
                List<SSOClassInfo> schoolClasses = authInfo.schoolClasses;
                if (schoolClasses != null && schoolClasses.size() > 0) {
                    classInfo = schoolClasses.get(0);
                }
            }
        }
        return classInfo;
    }

}
