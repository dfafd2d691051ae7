/*
 * Wraps a VideoInfo for collection lists by copying the source's values into a new VideoInfo
 * through the long super constructor. It adds an int index that marks the row's selection state,
 * and getType exposes the current flag under another name.
 */
package com.cmcm.livelock.bean;

/**
 * A video in a collection list (history, favorites, creations) with its selection state.
 */
public class CollectionVideoInfo extends VideoInfo {

    /** 0 normal, 1 selectable, 2 selected */
    private int index;

    /**
     * The argument order must match VideoInfo's constructor exactly. Update time and priority are
     * not among its parameters, so they are copied just below.
     */
    public CollectionVideoInfo(VideoInfo info, int index) {
        super(info.getId(), info.getVideoId(), info.getVideoDownloadUrl(), info.getVideoShareUrl(),
                info.getVideoFrameUrl(), info.getVideoLocalPath(), info.getPlayTime(), info.getState(),
                info.getVideoFileMd5(), info.getVideoType(), info.getVideoFrameColor(), info.getCollected(),
                info.getCurrent(), info.getStartTime(), info.getEndTime(), info.getLocalCopy(), info.getScore(),
                info.getVideoTitle(), info.isDownloaded(), info.getRecommended(), info.getHistory(),
                info.getHistoryTime(), info.getUploadUrl(), info.getEncryptedVersion(), info.getCategoryId(),
                info.getTruncate(), info.getVideo480Url(), info.getVideo480FileMd5(), info.getVideo480LocalPath(),
                info.getFirstShowTime());
        setUpdateTime(info.getUpdateTime());
        setPriority(info.getPriority());
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** 1 for the current lock-screen video. */
    public int getType() {
        // Reads the inherited current value; no separate field is kept for the type.
        return getCurrent();
    }
}
