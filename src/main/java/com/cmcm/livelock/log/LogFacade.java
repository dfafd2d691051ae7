/*
 * Static front end that forwards to LogManager; until init opens the queue, log calls are dropped.
 */
package com.cmcm.livelock.log;

/**
 * 日志公共组件主类
 */
public abstract class LogFacade {

    /**
     * 初始化，在LOG之前必须先调用这个方法
     */
    public static void init(LogConfig config) {
        LogManager.init(config);
    }

    /**
     * 将日志信息写入对应的缓存队列
     */
    public static void log(String tag, String msg) {
        LogManager.log(tag, msg);
    }


}
