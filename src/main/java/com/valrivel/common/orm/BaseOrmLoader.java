/*
 * Loads a List<T> on a background thread through AsyncTaskLoader and caches the last result in
 * mData for redelivery. From start until reset it observes the ORM. Each onChange is moved to the
 * main thread and calls onContentChanged, which reloads when started and otherwise flags the
 * change for the next start.
 */
package com.valrivel.common.orm;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 读取数据库的Loader。启动后在ORMInterface上注册观察者，数据变化时重新加载；reset后注销。
 *
 * @param <T>
 */
public abstract class BaseOrmLoader<T> extends AsyncTaskLoader<List<T>> implements ORMInterface.DaoObserver {

    private final ORMInterface<T> orm;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<T> mData;

    public BaseOrmLoader(Context context, ORMInterface<T> orm) {
        super(context);
        this.orm = orm;
    }

    /**
     * 数据变化。ORM写操作可能在任意线程回调，这里统一转到主线程再通知Loader。
     */
    @Override
    public void onChange() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onContentChanged();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onContentChanged();
                }
            });
        }
    }

    @Override
    public void deliverResult(List<T> data) {
        // A result that completes after reset is dropped, so it is neither cached nor delivered.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next onStartLoading can hand it out without reloading.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (orm != null) {
            orm.registerObserver(this);
        }
        if (mData != null) {
            deliverResult(mData);
        }
        // Reload when a change was flagged while stopped, or when nothing is cached yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Only the running load is cancelled. The observer stays registered, so changes made while
        // stopped are remembered by takeContentChanged.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache makes the next start perform a fresh load, and isReset already blocks
        // late deliveries.
        mData = null;
        if (orm != null) {
            // After this the ORM no longer calls back into a reset loader.
            orm.unregisterObserver(this);
        }
    }
}
