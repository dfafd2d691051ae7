/*
 * Binder stub that lets another process start and cancel video downloads and get progress through
 * a registered listener. It stores one listener and passes it to DownloadVideoManager at each
 * startDownload. A listener registered after a start therefore does not reach that download, and
 * unregistering does not detach it from the manager.
 */
package com.cmcm.livelock.download;

import com.cmcm.livelock.download.ipc.IDownloadVideo;
import com.cmcm.livelock.download.ipc.IDownloadVideoListener;
import com.cmcm.livelock.util.LogUtil;

public class DownloadVideoImpl extends IDownloadVideo.Stub {

    private IDownloadVideoListener listener;

    private static class InstanceHolder {
        static DownloadVideoImpl INSTANCE = new DownloadVideoImpl();
    }

    public static DownloadVideoImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void registerListener(IDownloadVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregisterListener() {
        this.listener = null;
    }

    @Override
    public void startDownload(String videoId) {
        LogUtil.info(TAG, "开始下载 startDownload : VideoId = " + videoId);
        DownloadVideoManager.getInstance().setListener(listener);
        DownloadVideoManager.getInstance().startDownload(videoId);
    }

    @Override
    public void cancelDownload(String videoId) {
        LogUtil.info(TAG, "取消下载 cancelDownload");
        DownloadVideoManager.getInstance().cancelDownload(videoId);
    }

    private static final String TAG = "DownloadVideoImpl";
}
