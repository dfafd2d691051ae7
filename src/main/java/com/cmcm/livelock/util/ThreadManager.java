/*
 * Runs tasks on one lazily created shared pool with 2 core and up to 4 threads, a 10-second idle
 * timeout and a queue of 20; shutdown discards the pool and queued work, and the next execute
 * builds a fresh pool on the same queue.
 */
package com.cmcm.livelock.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {

	private static ThreadManager sInstance = null;

	public ThreadManager() {
        // Field initializers and the instance block below run before this body, so workQueue and
        // threadFactory already exist here.
        executor = new ThreadPoolExecutor(2, 4, 10L, TimeUnit.SECONDS, workQueue, threadFactory);
	}

	public static synchronized ThreadManager getInstance() {
		if (sInstance == null)
			sInstance = new ThreadManager();
		return sInstance;
	}

	public synchronized void execute(Runnable command) {
		if (executor == null || executor.isShutdown()) {
			executor = new ThreadPoolExecutor(2, 4, 10L, TimeUnit.SECONDS, workQueue, threadFactory);
		}

		try {
			// A task arriving while 4 threads run and 20 tasks wait is rejected; the exception is
			// logged and the task is dropped.
			executor.execute(command);
		} catch (Throwable poe) {
			LogUtil.info("ThreadManager", poe.getMessage());
		}
	}

	private ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "MoreAsyncTask #" + threadCounter.getAndIncrement());
		}
	};
	private BlockingQueue<Runnable> workQueue = null;
	public ThreadPoolExecutor executor = null;
	{
		workQueue = new LinkedBlockingQueue<Runnable>(20);
	}

	private void shutdownAndClear() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		if (workQueue != null) {
			workQueue.clear();
		}
	}

	public synchronized void shutdown() {
		shutdownAndClear();
	}

}
