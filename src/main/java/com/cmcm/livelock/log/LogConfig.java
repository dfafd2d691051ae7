/*
 * Contract that the logging setup reads: context, tags, log type, and the file and debug
 * directories.
 */
package com.cmcm.livelock.log;

import android.content.Context;

/**
 * 日志公共组件配置接口
 */
public interface LogConfig {

    public Context getContext();
    public String[] getTags();
    public String getLogType();
    public String getLogDir();
    public String getDebugDir();
}
