/*
 * Loads and stores class-circle topics for one class at a time. It combines a local BjqTopicDao
 * store, network calls through BJQApi, and a BJQReqTimeManager that tracks the time bounds of past
 * requests. The class id and own-circle flag are mutable fields, and each change rebuilds the
 * request-time manager for the new pair. Network observables fetch on subscription and write
 * results to the store through LocalProcessor callbacks before emitting. The chosen class is also
 * kept per user as JSON in preferences.
 */
package com.obteria.macyandlarry.business.bjq;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.api.bjq.BJQApi;
import com.obteria.macyandlarry.database.BjqTopicDao;
import com.obteria.macyandlarry.entity.BjqRequestTime;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.TopicStatus;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.BJQReqTimeManager;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class BJQModelImple implements BJQModel {
    /**
     * 本地缓存班级id
     */
    private String mclassId;
    /**
     * 是否是自己班级圈
     */
    private boolean misself;
    private User user;
    private static final int MAX_RECEIVE_COUNT = 30;
    /**
     * Stays null with the one-argument constructor until switchClassId or setIsself runs.
     * getNetNewData, getNetOldData and the two save request time methods all use it, so one of
     * those calls must come first.
     */
    private BJQReqTimeManager reqTimeManager;

    private BjqTopicDao bjqTopicDao;
    private Context context;

    @Override
    public void switchClassId(String classId) {
        this.mclassId = classId;
        // A fresh manager is built with the new pair, so later request times are read and saved
        // for this class.
        reqTimeManager = new BJQReqTimeManager(context, mclassId, misself);
    }

    @Override
    public void setIsself(boolean isself) {
        this.misself = isself;
        reqTimeManager = new BJQReqTimeManager(context, mclassId, misself);
    }

    public BJQModelImple(Context context) {
        this.context = context;
        user = ProcessUtil.getUser(context);
        bjqTopicDao = new BjqTopicDao();
    }

    public BJQModelImple(Context context, String classId) {
        this.context = context;
        user = ProcessUtil.getUser(context);
        bjqTopicDao = new BjqTopicDao();
        this.mclassId = classId;
        reqTimeManager = new BJQReqTimeManager(context, mclassId, misself);
    }

    @Override
    public String getClassId() {
        return mclassId;
    }

    /**
     * 获取缓存数据
     *
     * @param curInfo 当前页面数据
     * @return 缓存数据结果
     */
    @Override
    public Observable<TopicInfo> getCacheData(final TopicInfo curInfo) {
        return Observable.create(new Observable.OnSubscribe<TopicInfo>() {
            @Override
            public void call(Subscriber<? super TopicInfo> subscriber) {
                // Runs at subscription on the subscriber's thread. It reads mclassId and misself
                // as they are then, not as they were when the Observable was made.
                TopicInfo recentTopics = bjqTopicDao.getRecentTopics(misself, mclassId, curInfo);
                subscriber.onNext(recentTopics);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<TopicInfo> getNetNewData(TopicInfo curInfo) {
        // The request time is read now, when the Observable is built. The class id and flag used
        // for the request are read later, at subscription.
        final BjqRequestTime requestTime = reqTimeManager.getRequestTime(curInfo, true);
        return Observable.create(new Observable.OnSubscribe<TopicInfo>() {
            @Override
            public void call(Subscriber<? super TopicInfo> subscriber) {
                try {
                    TopicInfo recentTopics = BJQApi.loadNewTopics(context, misself, mclassId,
                            requestTime.bDate, new MLocalProcessor(mclassId) {
                                @Override
                                public void save2Local(Context ctx, TopicInfo response) throws DBError {
                                    // When the response reports has_more, the stored topics and
                                    // cached request times for the class are dropped first. The
                                    // store then restarts from this response instead of adding to
                                    // older rows.
                                    if (response.has_more) {
                                        bjqTopicDao.deleteAll(mclassId);
                                        reqTimeManager.clearCacheRequestTime();
                                    }
                                    super.save2Local(ctx, response);
                                }
                            });
                    subscriber.onNext(recentTopics);
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }


    @Override
    public Observable<TopicInfo> getNetOldData(TopicInfo curInfo) {

        final BjqRequestTime requestTime = reqTimeManager.getRequestTime(curInfo, false);

        return Observable.create(new Observable.OnSubscribe<TopicInfo>() {
            @Override
            public void call(Subscriber<? super TopicInfo> subscriber) {
                try {
                    // Uses aDate from the manager, where getNetNewData uses bDate. Fetched topics
                    // are stored under the class id current at subscription.
                    TopicInfo data = BJQApi.loadOldTopics(context, misself, mclassId, requestTime
                            .aDate, new MLocalProcessor(mclassId));
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }


    @Override
    public Observable<List<TopicStatus>> getUpdateStatus(final TopicInfo info) {

        return Observable.create(new Observable.OnSubscribe<List<TopicStatus>>() {
            @Override
            public void call(Subscriber<? super List<TopicStatus>> subscriber) {
                try {

                    // Sends the ids and newest update time of the given topics.
                    // MLocalStatusProcessor writes the returned statuses to the store before they
                    // are emitted.
                    List<TopicStatus> statusList = BJQApi.loadNewestStatus(context, info
                            .getIdList(), info.maxUpdateTime, new MLocalStatusProcessor());
                    subscriber.onNext(statusList);
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    public void saveCacheClass(SSOClassInfo classInfo) {
        if (classInfo != null) {
            TypeToken<SSOClassInfo> typeToken = new TypeToken<SSOClassInfo>() {
            };
            String json = GsonUtil.toJson(classInfo, typeToken.getType());
            // The key joins the user id with a fixed suffix, so each user keeps a separate saved
            // class. A null classInfo leaves the stored value as it was.
            PreferencesUtils.putString(context, user.getUserId() + "bjq_class_info", json);
        }
    }

    public SSOClassInfo getCacheClass() {
        String json = PreferencesUtils.getString(context, user.getUserId() + "bjq_class_info");
        SSOClassInfo result;
        // A missing value and text that fails to parse both give null, which BJQDynamicBiz treats
        // as no saved class.
        if (TextUtils.isEmpty(json)) {
            result = null;
        } else {
            TypeToken<SSOClassInfo> typeToken = new TypeToken<SSOClassInfo>() {
            };
            try {
                result = GsonUtil.fromJson(json, typeToken);
            } catch (DataParseError dataParseError) {
                dataParseError.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    @Override
    public void saveOldRequestTime(TopicInfo topicInfo) {
        reqTimeManager.saveOldRequestTime(topicInfo);
    }

    @Override
    public void checkLocalMax() {
        bjqTopicDao.checkMax(mclassId);
    }

    @Override
    public void saveNewestRequestTime(TopicInfo topicInfo) {
        reqTimeManager.saveNewestRequestTime(topicInfo);
    }

    @Override
    @NonNull
    public void filterTopicData(TopicInfo newInfo, TopicInfo currentInfo) {
        // Removes from newInfo the topics already in currentInfo, using List.contains and so
        // Topic.equals, and keeps order. Example: new [A, B, C] against current [B] leaves [A, C].
        // If either list is null, newInfo is left as it was. The cost grows with the product of
        // both list sizes.
        if (newInfo.items == null || currentInfo.items == null) {
            return;
        }
        List<Topic> tempList = newInfo.items;
        List<Topic> realList = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            Topic topic = tempList.get(i);
            if (!currentInfo.items.contains(topic)) {
                realList.add(tempList.get(i));
            }
        }
        newInfo.items = realList;
    }

    private class MLocalStatusProcessor implements LocalProcessor<List<TopicStatus>> {
        @Override
        public void save2Local(Context ctx, List<TopicStatus> response) throws DBError {
            bjqTopicDao.addTopicStatus(response);
        }
    }

    private class MLocalProcessor implements LocalProcessor<TopicInfo> {

        /**
         * Fixed when the processor is made, so items are saved under this id even if mclassId
         * changes before the response arrives.
         */
        private String classId;

        public MLocalProcessor(String classId) {
            this.classId = classId;
        }

        @Override
        public void save2Local(Context ctx, TopicInfo response) throws DBError {
            bjqTopicDao.addTopics(classId, response.items);
        }
    }
}
