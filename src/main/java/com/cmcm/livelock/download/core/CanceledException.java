/*
 * Unchecked exception that DownloadTask throws to abort a canceled download.
 */
package com.cmcm.livelock.download.core;

/**
 * 取消下载异常
 */
public class CanceledException extends RuntimeException {
    public CanceledException() {
        super("canceled download");
    }
}
