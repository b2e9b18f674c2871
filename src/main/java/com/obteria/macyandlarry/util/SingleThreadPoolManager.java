/*
 * Holds one eagerly created instance whose executor runs queued tasks one at a time, in the order
 * they were added, on a single daemon thread named "PushMessage".
 */
package com.obteria.macyandlarry.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 推送消息处理用的线程池：只有1个后台线程，任务按加入顺序逐个执行
 * (与 com.ralrelix.utils.ThreadPoolManager 同样的写法)
 */
public class SingleThreadPoolManager {

	private static SingleThreadPoolManager instance = new SingleThreadPoolManager();

	private ExecutorService pool;

	private SingleThreadPoolManager() {
		pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "PushMessage");
				// As a daemon, this thread never keeps the JVM running at exit.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static SingleThreadPoolManager getInstance() {
		return instance;
	}

	/**
	 * 添加任务；一个任务抛出的异常不影响后面的任务
	 */
	public void addTask(final Runnable task) {
		if (task != null) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					// Catching Throwable rather than Exception also covers Errors thrown by a
					// task; null tasks are dropped before queueing.
					try {
						task.run();
					} catch (Throwable e) {
						LogUtil.e("推送消息处理出错:" + e);
					}
				}
			});
		}
	}
}
