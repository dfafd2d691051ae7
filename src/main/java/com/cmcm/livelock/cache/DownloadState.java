/*
 * Holds one download request's fixed status together with its result, source and progress, and
 * renders all four as a single line for logging.
 */
package com.cmcm.livelock.cache;

public class DownloadState {
    /**
     * 本次请求的状态
     */
    final int status;
    /**
     * 本次请求的拉取结果
     */
    int result;

    /**
     * 本次请求的拉取源
     */
    String from;
    /**
     * 下载进度
     */
    int progress;

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Status is set only here and is final. Result and from have no setters, so only code in this
     * package can write them.
     */
    public DownloadState(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("status: ");
        builder.append(status);
        builder.append(", from: ");
        builder.append(from);
        builder.append(", result: ");
        builder.append(result);
        builder.append(", progress: ");
        builder.append(progress);
        return builder.toString();
    }
}
