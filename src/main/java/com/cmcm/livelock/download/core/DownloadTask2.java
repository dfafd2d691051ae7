/*
 * Abstract download task that holds a URL, a completed flag and a progress value, and leaves the
 * cancel and retry decisions to subclasses. copyOf snapshots the three fields into an anonymous
 * subclass whose isCancelable and shouldRetry forward to the source task. Progress set on the copy
 * therefore stays separate, while those two decisions keep following the original.
 */
package com.cmcm.livelock.download.core;

public abstract class DownloadTask2 {
    private boolean completed;
    private String url;
    private int progress;


    /**
     * Progress keeps its default of 0 here.
     */
    public DownloadTask2(boolean completed, String url)
    {
        this.completed = completed;
        this.url = url;
    }

    public DownloadTask2(boolean completed, String url, int progress)
    {
        this.completed = completed;
        this.url = url;
        this.progress = progress;
    }

    public boolean getCompleted()
    {
        return completed;
    }

    public String getUrl()
    {
        return url;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public abstract boolean isCancelable();
    public abstract boolean shouldRetry(final ApiError apiError);

    public static DownloadTask2 copyOf(final DownloadTask2 copyFrom) {
        return new DownloadTask2(
                copyFrom.completed,
                copyFrom.url,
                copyFrom.progress
        ) {
            @Override
            public boolean isCancelable() {
                return copyFrom.isCancelable();
            }

            @Override
            public boolean shouldRetry(final ApiError apiError) {
                return copyFrom.shouldRetry(apiError);
            }
        };
    }
}
