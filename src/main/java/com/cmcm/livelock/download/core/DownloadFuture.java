/*
 * FutureTask whose cancel also sets the DownloadTask cancel flag, so a running download loop stops
 * at its next check, whether or not interruption is allowed.
 */
package com.cmcm.livelock.download.core;

import java.util.concurrent.FutureTask;

/**
 * 下载Future
 */
public class DownloadFuture extends FutureTask<Boolean> {

    private DownloadTask task;

    DownloadFuture(DownloadTask task) {
        super(task);
        this.task = task;
    }


    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        task.cancel();
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void done() {
        super.done();
    }
}
