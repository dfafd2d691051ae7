/*
 * Holds the logging pipeline as static state: one queue, filled by a sender and drained by a
 * dispatcher thread. init stores the config, points both file appenders at their directories, then
 * opens the queue before starting the sender and dispatcher. release stops them, closes the queue
 * and clears the state. Both methods lock on LogFacade.class.
 */
package com.cmcm.livelock.log;

/**
 * 管理器类。管理LOG的开启，初始化；管理LOG队列的开启关闭；管理LOG发送和分发类的开启和消息接入
 */
public abstract class LogManager {

    /**
     * 全局日志开关标志
     */
    private static boolean enabled = false;

    /**
     * 初始化之后的构造函数中的参数配置
     */
    private static LogConfig config = null;

    private static LogQueue queue = new LogQueue();
    private static LogSender sender = new LogSender(queue);
    private static LogDispatcher dispatcher = new LogDispatcher(queue);

    public static void init(LogConfig config) {
        if (config != null) {
            synchronized (LogFacade.class) {
                LogManager.config = config;

                String[] tags = config.getTags();
                if (tags != null) LogManager.tags = tags;

                // Without a context nothing is opened, so later log calls are dropped by the
                // closed queue.
                if (LogManager.config.getContext() == null) {
                    enabled = false;
                }
                else {
                    LogDispatcher.LogAppender.DefaultFileAppender.getInstance(config)
                            .setDirectory(LogManager.config.getLogDir());

                    LogDispatcher.LogAppender.DebugFileAppender.getInstance(config)
                            .setDirectory(LogManager.config.getDebugDir());

                    enabled = true;
                    queue.open();
                    sender.start();
                    dispatcher.start(config);
                }
            }
        }
    }

    public static void release() {
        synchronized (LogFacade.class) {
            sender.stop();
            dispatcher.release();
            queue.close();

            enabled = false;
            config = null;
            tags = null;
        }
    }

    private static void reinit() {
        if (config != null) {
            // Copied before release, which nulls the field.
            LogConfig config = LogManager.config;
            release();
            init(config);
        }
    }

    private static String[] tags = null;

    public static void log(String tag, String message)
    {
        // The caller's tag is folded into the message text, and the entry itself carries an empty
        // tag.
        logSafely("", buildMessage(tag, message));
    }

    /**
     * Any failure to enqueue tears the pipeline down and rebuilds it from the saved config; after
     * the rebuild, an interrupt is flagged again on the current thread.
     */
    private static void logSafely(String tag, String message) {
        try {
            sender.info(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
            reinit();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * For example, tag null and "ready" give "[default] ready"; a null format leaves just the
     * bracketed tag.
     */
    private static String buildMessage(String tag, String format) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if (tag == null) {
            builder.append("default");
        } else {
            builder.append(tag);
        }
        builder.append("] ");
        if (format != null) {
            builder.append(format);
        }

        return builder.toString();
    }
}
