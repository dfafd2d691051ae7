/*
 * Producer side of the pipeline: wraps each message as an info entry at level 2000 and puts it on
 * the shared queue.
 */
package com.cmcm.livelock.log;

/**
 * 真正发送日志的类。日志会首先放入缓存队列，由队列的消费者负责分发到对应的日志收集组件。
 */
public class LogSender {
    private LogQueue queue = null;

    public LogSender(LogQueue queue)
    {
        this.queue = queue;
    }

    public void start() {
        // nothing to do yet.
    }

    public void stop() {
        // nothing to do yet.
    }

    public void info(String tag, String message) throws InterruptedException {
        enqueue(2000, tag, message);
    }

    private void enqueue(int level, String tag, String message) throws InterruptedException {
        if (queue != null) {
            final LogEntry entry = new LogEntry(level, tag, message);
            // Blocks while the queue is full; an interrupt reaches the caller as
            // InterruptedException.
            queue.put(entry);
        }
    }
}
