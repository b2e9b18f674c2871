/*
 * Contract the class-circle presenter uses to pick a class and own-circle flag and get topic pages
 * from cache or network as observables. It also covers fetching status updates, saving request
 * times, and trimming or filtering topic data.
 */
package com.obteria.macyandlarry.business.bjq;

import android.support.annotation.NonNull;

import com.obteria.macyandlarry.business.base.Model;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.TopicStatus;

import java.util.List;

import rx.Observable;

public interface BJQModel extends Model{
    void switchClassId(String classId);

    String getClassId();

    void setIsself(boolean isself);

    Observable<TopicInfo> getCacheData(TopicInfo curInfo);

    Observable<TopicInfo> getNetNewData(TopicInfo curInfo);

    Observable<TopicInfo> getNetOldData(TopicInfo curInfo);

    Observable<List<TopicStatus>> getUpdateStatus(TopicInfo info);

    void saveOldRequestTime(TopicInfo topicInfo);

    void checkLocalMax();

    void saveNewestRequestTime(TopicInfo topicInfo);

    @NonNull
    void filterTopicData(TopicInfo newInfo, TopicInfo currentInfo);
}
