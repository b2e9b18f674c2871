/*
 * Contract between the notice-history presenter and its data source. The Observable methods wrap
 * network requests or deferred queries, so the caller chooses the threads. The plain methods read
 * or write the local store synchronously.
 */
package com.obteria.macyandlarry.business.notice.history;

import com.obteria.macyandlarry.business.base.Model;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;

import java.util.List;

import rx.Observable;

public interface NoticeHistroyModel extends Model {
    /**
     * totalSize is the number of themes already loaded and serves as the query offset.
     */
    Observable<List<MessageTheme>> getPageData(int totalSize);

    Observable<HWContentStatus> updateStatus(String messageIds);

    boolean saveStatus(HWContentStatus hwContentStatus);

    boolean updateMemoryStatus(List<MessageTheme> items, HWContentStatus hwContentStatus);

    Observable<ThemeComment> sendComment(ThemeComment comment);

    void saveComment(ThemeComment comment);

    Observable<Boolean> delNetComment(String commentId);

    void delLocalComment(String commentId);

    Observable<Boolean> postRead(MessageTheme messageTheme);

    boolean saveLocalPostRead(MessageTheme theme);

    void updateAllReadStatu();
}
