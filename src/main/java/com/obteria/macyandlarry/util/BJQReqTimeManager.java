/*
 * Picks the request time bounds for paging a class topic feed and caches them per class and user
 * in preferences as JSON. In self mode values come from TopicInfo.computeMemoryTime, and the save
 * and clear methods do nothing. Otherwise getRequestTime prefers the cached BjqRequestTime and
 * builds one from the TopicInfo only when the cache is empty or unparsable. The first save seeds
 * both bDate and aDate from the first and last items, and later saves update only one of them. The
 * key is classId + userId + "bjq_request_time".
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.BjqRequestTime;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicInfo;
import com.obteria.macyandlarry.entity.User;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

public class BJQReqTimeManager {

    private Context context;
    private boolean misself;
    private String mclassId;
    private User user;

    public BJQReqTimeManager(Context context, String classId, boolean isself) {
        this.context = context;
        this.mclassId = classId;
        // The user is read once here, and every preference key dereferences it.
        this.user = ProcessUtil.getUser(context);
        this.misself = isself;
    }

    /**
     * 获取请求时间：自己的班级圈按内存计算，否则优先取缓存
     * @param topicInfo
     * @param isAfterRequest
     * @return
     */
    public BjqRequestTime getRequestTime(TopicInfo topicInfo, boolean isAfterRequest) {
        if (topicInfo == null) {
            return null;
        }
        if (misself) {
            return topicInfo.computeMemoryTime(isAfterRequest);
        }
        BjqRequestTime bJQcacheTime = getCacheRequestTime();
        // On a cache hit the stored value is returned as is, whatever isAfterRequest is.
        if (bJQcacheTime == null) {
            BjqRequestTime requestTime = new BjqRequestTime(topicInfo, isAfterRequest);
            return requestTime;
        }
        return bJQcacheTime;
    }

    /**
     * 获取时间缓存
     *
     * @return
     */
    private BjqRequestTime getCacheRequestTime() {
        // An empty string counts as no cache, which is what clearCacheRequestTime writes.
        String s = PreferencesUtils.getString(context, mclassId + user.getUserId() + "bjq_request_time");
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        TypeToken<BjqRequestTime> bjqRespTypeToken = new TypeToken<BjqRequestTime>() {
        };
        BjqRequestTime bjqRespErrorInfo = null;
        try {
            // A parse failure leaves null, which is treated like a cache miss.
            bjqRespErrorInfo = GsonUtil.fromJson(s, bjqRespTypeToken);
        } catch (DataParseError e) {
            e.printStackTrace();
        }
        return bjqRespErrorInfo;
    }

    /**
     * 保存最新时间
     *
     * @param topicInfo
     */
    public void saveNewestRequestTime(TopicInfo topicInfo) {
        saveCacheRequestTime(topicInfo, true);
    }

    /**
     * 保存旧时间
     *
     * @param topicInfo
     */
    public void saveOldRequestTime(TopicInfo topicInfo) {
        saveCacheRequestTime(topicInfo, false);
    }

    private void saveCacheRequestTime(TopicInfo topicInfo, boolean isAfterRequest) {
        if (misself) {
            return;
        }
        // An empty page saves nothing, so the cached bounds are kept.
        if (topicInfo == null || !topicInfo.hasContent()) {
            return;
        }
        BjqRequestTime newTime = topicInfo.computeMemoryTime(isAfterRequest);
        newTime.classId = mclassId;
        BjqRequestTime cacheTime = getCacheRequestTime();
        if (cacheTime == null) {
            // The first save seeds both bounds from the ends of the item list, replacing the
            // computed ones.
            initCacheTime(topicInfo, newTime);
            cacheTime = newTime;
            cacheTime.topicInfo = null;
        } else {
            // Later saves touch only one bound: saveNewestRequestTime updates bDate and
            // saveOldRequestTime updates aDate.
            if (isAfterRequest) {
                cacheTime.bDate = newTime.bDate;
            } else {
                cacheTime.aDate = newTime.aDate;
            }
        }
        TypeToken<BjqRequestTime> bjqRespTypeToken = new TypeToken<BjqRequestTime>() {
        };
        String class2json = GsonUtil.toJson(cacheTime, bjqRespTypeToken.getType());
        PreferencesUtils.putString(context, newTime.classId + user.getUserId() + "bjq_request_time", class2json);
    }

    /**
     * 初始化缓存值
     *
     * @param topicInfo
     * @param newTime
     */
    private void initCacheTime(TopicInfo topicInfo, BjqRequestTime newTime) {
        // The first item's createtime becomes bDate and the last item's becomes aDate.
        int size = topicInfo.items.size();
        if (topicInfo.items != null && topicInfo.items.size() > 0) {
            Topic topic1 = topicInfo.items.get(0);
            Topic topic2 = topicInfo.items.get(size - 1);
            newTime.bDate = topic1.createtime;
            newTime.aDate = topic2.createtime;
        }
    }

    public void clearCacheRequestTime() {
        if (misself) {
            return;
        }
        PreferencesUtils.putString(context, mclassId + user.getUserId() + "bjq_request_time", "");
    }
}
