/*
 * Runs video downloads on BackgroundThread for a remote listener. startDownload posts a task that
 * looks up the video by id, asks VideoRepository to download it and maps the repository's state
 * callbacks onto IDownloadVideoListener calls. cancelDownload cancels the repository download by
 * URL and removes the task if it has not run yet.
 */
package com.cmcm.livelock.download;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.cache.VideoRepository;
import com.cmcm.livelock.download.core.ApiError;
import com.cmcm.livelock.download.core.DownloadTask2;
import com.cmcm.livelock.download.ipc.IDownloadVideoListener;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.LogUtil;

public class DownloadVideoManager {

    /**
     * Holds only the latest task. Starting another replaces the reference, so removeCallbacks in
     * cancelDownload can drop only the newest pending task.
     */
    private VideoDownloadTask currentTask;
    private IDownloadVideoListener listener;

    private final VideoRepository videoRepository = new VideoRepository();

    private static class InstanceHolder {
        static DownloadVideoManager INSTANCE = new DownloadVideoManager();
    }

    public static DownloadVideoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setListener(IDownloadVideoListener listener) {
        this.listener = listener;
    }

    public void startDownload(String videoId) {
        currentTask = new VideoDownloadTask(videoId);
        BackgroundThread.getHandler().post(currentTask);
    }

    /**
     * Does nothing unless a task was started since the last cancel. The repository download is
     * cancelled by the URL of the id passed in, which may differ from the task's own id.
     */
    public void cancelDownload(String videoId) {
        if (currentTask != null) {
            VideoInfo videoInfo = VideoInfoModel.getInstance().getVideoInfoById(videoId);
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoDownloadUrl())) {
                videoRepository.cancelDownload(videoInfo.getVideoDownloadUrl());
            }
            BackgroundThread.getHandler().removeCallbacks(currentTask);
            currentTask = null;
        }
    }

    private class VideoDownloadTask implements Runnable {
        private String videoId;

        public VideoDownloadTask(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void run() {
            // The listener is read when the task runs, not when it was posted, so the one set last
            // before running is used; with none, the task only logs.
            final IDownloadVideoListener listener = DownloadVideoManager.this.listener;
            if (listener == null) {
                LogUtil.info(TAG, "listener 为 null .....");
            } else  {
                VideoInfo videoInfo = VideoInfoModel.getInstance().getVideoInfoById(videoId);
                if (videoInfo == null) {
                    try {
                        // An unknown id is reported with a fixed error code, and no download is
                        // attempted.
                        listener.onError(20007);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    videoRepository.downloadVideo(videoInfo, new PreviewDownloadTask(), null, new VideoInfoModel.DownloadStateListener() {
                        @Override
                        public void onCancel() {
                            // Each remote call catches RemoteException, so a dead client process
                            // does not throw on the background thread.
                            try {
                                listener.onComplete(videoId);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            try {
                                listener.onProgress(progress);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReady(@NonNull VideoInfo videoInfo, @NonNull ApiError error) {
                            try {
                                // onReady is forwarded as onStart; the VideoInfo and the error are
                                // dropped.
                                listener.onStart();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDownloaded(@NonNull ApiError error) {
                            try {
                                // The end of the download is forwarded as onError with the
                                // ApiError's code, whatever that code is.
                                listener.onError(error.getCode());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Passed to downloadVideo: it never retries and reports itself cancelable, under the preview
     * tag.
     */
    private static class PreviewDownloadTask extends DownloadTask2 {
        public PreviewDownloadTask() {
            super(true, "single_download_for_preview");
        }

        @Override
        public boolean shouldRetry(ApiError apiError) {
            return false;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    private static final String TAG = "DownloadVideoManager";

}
