/*
 * Runs AsyncTask-style work on a shared pool of five daemon threads instead of the platform's
 * default executor. Each instance owns one private android.os.AsyncTask whose four callbacks
 * forward to the overridable methods here. As a result, execute and cancel act on that inner task
 * and inherit its run-once lifecycle.
 */
package com.valrivel.common.async;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定线程池的异步任务。<br>
 * <br>
 * 用法与 android.os.AsyncTask 相同：实现 doInBackground，按需重写 onPreExecute / onPostExecute /
 * onCancelled，调用 execute(params) 启动。不同的是 execute 不走系统的串行队列，而是在一个固定大小的
 * 线程池中执行，各任务互不排队；onPreExecute 在调用线程、onPostExecute 在主线程回调。
 *
 * @param <Params>   参数类型
 * @param <Progress> 进度类型
 * @param <Result>   结果类型
 */
public abstract class FixedAsyncTask<Params, Progress, Result> {

    /**
     * At most five tasks run at once across all instances. Further tasks wait in the pool's queue
     * rather than being rejected.
     */
    private static final int POOL_SIZE = 5;

    /**
     * Shared by every FixedAsyncTask in the process and never shut down. Its threads are daemons,
     * so they do not hold the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, so the first thread created is named "FixedAsyncTask #1".
            Thread thread = new Thread(r, "FixedAsyncTask #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Created together with the wrapper, so one wrapper maps to exactly one platform task for its
     * whole life.
     */
    private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            FixedAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return FixedAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            FixedAsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            FixedAsyncTask.this.onCancelled();
        }
    };

    /**
     * 在线程池中启动任务，每个实例只能执行一次
     *
     * @param params 传给 doInBackground 的参数
     * @return this
     */
    public final FixedAsyncTask<Params, Progress, Result> execute(Params... params) {
        // A second call on the same instance reaches the same inner AsyncTask, which rejects it
        // with IllegalStateException.
        mTask.executeOnExecutor(EXECUTOR, params);
        return this;
    }

    /**
     * 取消任务；已取消的任务不再回调 onPostExecute，而是回调 onCancelled
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false when the task has already finished or was already cancelled.
        return mTask.cancel(mayInterruptIfRunning);
    }

    /**
     * 后台线程中执行
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * 执行前在调用线程（通常是主线程）回调
     */
    protected void onPreExecute() {
    }

    /**
     * 执行完在主线程回调
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * 任务被取消后在主线程回调
     */
    protected void onCancelled() {
    }
}
