/*
 * Drives the notice-history screen. It loads themes page by page into a shared CircleListWapper
 * and refreshes their read status from the server. It also sends and deletes comments and marks a
 * theme as read. Each public method shows the loading indicator, runs a model request, applies the
 * result to in-memory objects and the local store, then dismisses loading and reports to the view.
 * The current user is read once at construction and supplies the id that postRead adds.
 */
package com.obteria.macyandlarry.business.notice.history;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.base.BasePresenter;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.utils.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Requests run on the io scheduler; the list changes and view callbacks run on the main thread.
 */
public class NoticeHistroyPresenter extends BasePresenter {
    private final NoticeHistroyModel model;
    private final INoticeHistroyView mvpView;
    /**
     * Read once in the constructor; postRead dereferences it, so it must be non-null by then.
     */
    private final User user;


    public NoticeHistroyPresenter(NoticeHistroyModel model, INoticeHistroyView mvpView) {
        super(model, mvpView);
        this.model = model;
        this.mvpView = mvpView;
        user = ProcessUtil.getUser(UxinApplication.getContext());
    }

    /**
     * 加载页面数据
     */
    public void loadPageData(final CircleListWapper<MessageTheme> curListInfo) {
        mvpView.showLoading();
        // Because the offset is the current size, calling again before the previous page has been
        // appended requests the same rows twice.
        model.getPageData(curListInfo.items.size())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> newList) {
                        if (newList != null) {
                            // Appends on the main thread, then starts a separate status refresh
                            // for the list that does not hold back the page result.
                            curListInfo.addOldData(newList);
                            updateStatus(curListInfo);
                        }
                    }
                }).doOnNext(new Action1<List<MessageTheme>>() {
            @Override
            public void call(List<MessageTheme> messageThemes) {
                // Because observeOn comes before it, this database update runs on the main thread.
                model.updateAllReadStatu();
            }
        }).map(new Func1<List<MessageTheme>, Boolean>() {
            @Override
            public Boolean call(List<MessageTheme> newList) {
                // The view receives true, meaning empty, when BeanUtils.noEmptyList rejects the
                // new page.
                return !BeanUtils.noEmptyList(newList);
            }
        }).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(Boolean ret) {
                        mvpView.dismissLoading();
                        mvpView.onShowPageData(ret);
                    }
                });
    }

    private void updateStatus(final CircleListWapper<MessageTheme> listWapper) {
        // getIdStr is evaluated when this method is called; an empty id string completes without
        // emitting, so onRefreshStatus is not called.
        Observable.just(listWapper.getIdStr())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<HWContentStatus>>() {
                    @Override
                    public Observable<HWContentStatus> call(String ids) {
                        return TextUtils.isEmpty(ids) ? Observable.<HWContentStatus>empty() : model.updateStatus(ids);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus HWContentStatus) {
                        // The status is merged into the loaded themes and then written to the
                        // database, both on the main thread, and the view is refreshed only after
                        // both steps.
                        if (HWContentStatus != null)
                            model.updateMemoryStatus(listWapper.items, HWContentStatus);
                    }
                })
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus HWContentStatus) {
                        if (HWContentStatus != null)
                            model.saveStatus(HWContentStatus);
                    }
                })
                .subscribe(new Subscriber<HWContentStatus>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HWContentStatus status) {
                        mvpView.onRefreshStatus();
                    }
                });
    }

    public void sendComment(final MessageTheme theme, final ThemeComment newComment) {
        mvpView.showLoading();
        // What ends up in theme.commentList is the comment the server returns, not newComment.
        model.sendComment(newComment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        /*****
                         * 评论发送成功，拼上真实姓名
                         */
                        comment.true_name = newComment.true_name;
                        comment.reply_true_name = newComment.reply_true_name;
                        // The comment is added to the theme on the main thread, before it is saved
                        // and before the view is told.
                        theme.commentList.add(comment);
                    }
                }).doOnNext(new Action1<ThemeComment>() {
            @Override
            public void call(ThemeComment comment) {
                // Saving comes after the in-memory add; if saveComment throws, onError runs even
                // though the comment is already in the list.
                model.saveComment(comment);
            }
        })
                .subscribe(new Subscriber<ThemeComment>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(ThemeComment comment) {
                        mvpView.dismissLoading();
                        mvpView.onSendComment();
                    }
                });
    }

    public void deleteComment(final MessageTheme theme, final ThemeComment comment) {
        mvpView.showLoading();
        model.delNetComment(comment.comment_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        // Only a true result removes the comment, first from memory and then from
                        // the local table.
                        if (ret)
                            theme.removeComment(comment);
                    }
                }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean ret) {
                if (ret)
                    model.delLocalComment(comment.comment_id);
            }
        })
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(Boolean ret) {
                        mvpView.dismissLoading();
                        // A false result is not a model error, so the view is given a plain
                        // VolleyError instead.
                        if (ret)
                            mvpView.onDelComment();
                        else
                            mvpView.onError(new VolleyError());
                    }
                });
    }

    public void postRead(final MessageTheme theme) {
        mvpView.showLoading();
        model.postRead(theme)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            theme.is_post_read = 1;
                            // Adds the current user's id, read at construction, to the theme's
                            // parent ids along with setting is_post_read.
                            theme.addParentId(user.getUserId());
                        }
                    }
                }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (result) {
                    model.saveLocalPostRead(theme);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpView.dismissLoading();
                        mvpView.onError(convertError(e));
                    }

                    @Override
                    public void onNext(Boolean result) {
                        mvpView.dismissLoading();
                        // A false result only dismisses loading; no error is shown.
                        if (result) {
                            mvpView.onPostRead();
                        }
                    }
                });
    }
}
