/*
 * Callbacks the class-circle presenter uses to show new, cached and older topic pages and status
 * changes, on top of the base loading and error calls.
 */
package com.obteria.macyandlarry.business.bjq;

import com.obteria.macyandlarry.business.base.BaseMVPView;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.TopicInfo;

/**
 * BJQ通用类
 *
 */
public interface BJQView extends BaseMVPView {
    /**
     * 显示新数据
     *
     * @param data 新数据
     */
    void showNewData(TopicInfo data);

    /**
     * 显示中间间隔数据
     */
    void showMiddleData(TopicInfo data);

    /**
     * 展示缓存数据
     *
     * @param cacheData 展示缓存数据
     */
    void showCacheData(TopicInfo cacheData);

    /**
     * 显示旧数据
     */
    void showOldData(TopicInfo oldData);

    /**
     * 显示评论点赞变动
     */
    void showNewStatus();

    void onDeleteTopic(Topic topic);

    void onDeleteComment(TopicComment comment);

    /**
     * BJQPresenter calls this when a new network page reports has_more, right before showNewData.
     */
    void onClearCache();
}
