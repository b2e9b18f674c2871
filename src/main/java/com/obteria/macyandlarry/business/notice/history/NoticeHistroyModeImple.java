/*
 * Backs the notice-history presenter with local database reads and writes and with network calls.
 * Database methods run on the caller's thread. Each network call is wrapped in an Observable that
 * makes the NoticeApi request when subscribed and emits one result, so the presenter picks the
 * scheduler. postRead is the exception: it passes Volley listeners to NoticeApi.postStatic and
 * emits from those callbacks. updateMemoryStatus merges fetched read-status records into themes
 * already loaded in memory.
 */
package com.obteria.macyandlarry.business.notice.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.notice.NoticeApi;
import com.obteria.macyandlarry.database.MessageThemeDBO;
import com.obteria.macyandlarry.database.ThemeCommentDBO;
import com.obteria.macyandlarry.entity.BaseEntity;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

public class NoticeHistroyModeImple implements NoticeHistroyModel {

    private final MessageThemeDBO themeDBO = new MessageThemeDBO();
    private final ThemeCommentDBO themeCommentDBO = new ThemeCommentDBO();

    @Override
    public Observable<List<MessageTheme>> getPageData(final int offset) {
        // Observable.defer runs the query on subscription, on the subscribing scheduler. offset is
        // the number already loaded and pages hold 10 rows, so with 20 loaded
        // the next call passes 20.
        return Observable.defer(new Func0<Observable<List<MessageTheme>>>() {
            @Override
            public Observable<List<MessageTheme>> call() {
                return Observable.just(themeDBO.getPageData(offset, 10));
            }
        });
    }

    @Override
    public Observable<HWContentStatus> updateStatus(final String messageIds) {
        // Emits one value and completes, and only VolleyError is turned into onError.
        return Observable.create(new Observable.OnSubscribe<HWContentStatus>() {
            @Override
            public void call(Subscriber<? super HWContentStatus> subscriber) {
                try {
                    HWContentStatus hwContentStatus = NoticeApi.updateStatus(messageIds);
                    subscriber.onNext(hwContentStatus);
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    @Override
    public boolean saveStatus(HWContentStatus hwContentStatus) {
        // Writes the fetched read-status records to the local themes; hwContentStatus must not be
        // null, since hw_msgs is read from it directly.
        return themeDBO.updatePostRead(hwContentStatus.hw_msgs);
    }

    @Override
    public boolean updateMemoryStatus(List<MessageTheme> items, HWContentStatus hwContentStatus) {
        boolean update = false;
        if (hwContentStatus != null && hwContentStatus.hasContent()) {
            List<HWContentStatus.HwMsgsEntity> statuList = hwContentStatus.hw_msgs;
            int statusSize = statuList.size();
            int contentSize = items.size();
            // Each status record is matched to the first loaded theme with the same id, so 3
            // records against 20 themes take at most 60 comparisons; records with no match are
            // ignored, and a theme with a null id throws.
            for (int i = 0; i < statusSize; i++) {
                HWContentStatus.HwMsgsEntity temp = statuList.get(i);
                for (int j = 0; j < contentSize; j++) {
                    MessageTheme hwContent = items.get(j);
                    if (hwContent.id.equals(temp.message_id)) {
                        hwContent.receivers = temp.receiver_ids;
                        hwContent.contentStatus = temp;
                        hwContent.no_read_num = temp.getSubmitNum();
                        hwContent.parent_id = temp.parent_ids;
                        int total_num = hwContent.getTotal_num();
                        // A theme is marked all-read only when its total is positive and equals
                        // the count from getSubmitNum, e.g. total 12 and count 12 gives
                        // is_all_post_read 1; a total of 0 never does, and an earlier 1 is not
                        // reset.
                        if (total_num > 0 && total_num == hwContent.no_read_num)
                            hwContent.is_all_post_read = 1;
                        break;
                    }
                }
            }
        }
        return update;
    }

    @Override
    public Observable<ThemeComment> sendComment(final ThemeComment comment) {
        return Observable.create(new Observable.OnSubscribe<ThemeComment>() {
            @Override
            public void call(Subscriber<? super ThemeComment> subscriber) {
                ThemeComment commentRet;
                try {
                    // Emits the server's copy of the comment, which the presenter completes with
                    // names before saving.
                    commentRet = NoticeApi.comment(comment);
                    subscriber.onNext(commentRet);
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    @Override
    public void saveComment(ThemeComment comment) {
        // Local writes only; the presenter calls this and delLocalComment after the network call
        // has succeeded.
        themeCommentDBO.saveComment(comment);
    }

    @Override
    public Observable<Boolean> delNetComment(final String commentId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BaseEntity baseEntity = NoticeApi.delComment(commentId);
                    // A refused delete is not an error here: it arrives in onNext as false.
                    subscriber.onNext(baseEntity.isSuccess());
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    @Override
    public void delLocalComment(String commentId) {
        themeCommentDBO.delLocalComment(commentId);
    }

    @Override
    public Observable<Boolean> postRead(final MessageTheme theme) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The subscriber finishes only when Volley calls one of the two listeners: onNext
                // and onCompleted on a response, onError on a failure.
                NoticeApi.postStatic(theme, new Response.Listener<CodeMessage>() {
                    @Override
                    public void onResponse(CodeMessage codeMessage) {
                        subscriber.onNext(codeMessage.isSuccess());
                        subscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        subscriber.onError(volleyError);

                    }
                }, null);
            }
        });
    }

    @Override
    public boolean saveLocalPostRead(MessageTheme theme) {
        // Persists the is_post_read flag and parent id that the presenter set on the theme before
        // this call.
        return themeDBO.saveLocalPostRead(theme);
    }

    @Override
    public void updateAllReadStatu() {
        // Passes 10, the same number that getPageData uses as its page size.
        themeDBO.updateAllReadStatu(10);
    }
}
