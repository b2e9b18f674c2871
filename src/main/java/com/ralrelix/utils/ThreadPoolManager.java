/*
 * One shared, fixed pool of three daemon threads for background cache work, created when the class
 * loads.
 */
package com.ralrelix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件缓存下载用的线程池，固定3个后台线程
 */
public class ThreadPoolManager {

	private static final int POOL_SIZE = 3;

	private static ThreadPoolManager instance = new ThreadPoolManager();

	private ExecutorService pool;

	private ThreadPoolManager() {
		pool = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "FileCache-" + count.getAndIncrement());
				// Daemon threads do not keep the process alive when they are the only threads
				// left.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	/**
	 * 添加任务，按加入顺序开始执行
	 */
	public void addTask(Runnable task) {
		// Null tasks are ignored; while all three threads are busy, new tasks wait in the pool's
		// queue.
		if (task != null) {
			pool.execute(task);
		}
	}
}
