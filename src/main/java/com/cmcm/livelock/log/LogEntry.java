/*
 * Mutable record of one log entry's numeric level, tag and message; toString joins the three with
 * spaces.
 */
package com.cmcm.livelock.log;

/**
 * 日志对象实体类
 */
public class LogEntry {
    public int level;
    public String tag;
    public String message;

    public LogEntry(int level, String tag, String message)
    {
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public String toString() {
        return level + " " + tag + " " + message;
    }
}
