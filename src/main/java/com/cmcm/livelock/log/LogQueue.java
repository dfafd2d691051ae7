/*
 * Fair bounded blocking queue of 200 entries that exists only between open and close; while it is
 * closed, put discards entries and take returns null at once.
 */
package com.cmcm.livelock.log;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 日志缓存队列，采用Java自带的线程阻塞队列
 */
public class LogQueue {
    private final static int MAX_CAPACITY = 200 * 1;
    private volatile ArrayBlockingQueue<LogEntry> queue = null;

    public void put(LogEntry entry) throws InterruptedException {
        // Reading the volatile field once keeps a concurrent close from nulling it between the
        // check and the call.
        ArrayBlockingQueue<LogEntry> q = queue;
        if (q != null) q.put(entry);
    }

    public LogEntry take() throws InterruptedException {
        ArrayBlockingQueue<LogEntry> q = queue;
        if (q == null)
            return null;
        else
            return q.take();
    }

    public void open() {
        queue = new ArrayBlockingQueue<LogEntry>(MAX_CAPACITY, true);
    }

    public void close() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }
}
