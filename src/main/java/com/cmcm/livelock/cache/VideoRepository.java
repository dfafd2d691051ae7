/*
 * Fetches the first page of a category's market video list over Volley, saves the rows through
 * VideoInfoModel on a background thread and passes them to a callback. It also downloads video
 * files through the shared DownloadManager. Single downloads use downloadVideo with its own retry
 * loop. Lists go through a Batch that downloads one video at a time and moves on after a success,
 * a final error or a cancel. Every batch shares downloadingUrls and batches; both are
 * copy-on-write lists, so reads and iteration need no lock while callbacks add and remove entries.
 */
package com.cmcm.livelock.cache;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.download.MarketUrls;
import com.cmcm.livelock.download.core.ApiError;
import com.cmcm.livelock.download.core.DownloadManager;
import com.cmcm.livelock.download.core.DownloadTask2;
import com.cmcm.livelock.download.core.VideoListRequest;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.FileUtil;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.StorageCheckUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches market video lists into the video table and downloads video files through
 * DownloadManager. A DownloadTask2 describes a download: getCompleted() asks for an immediate
 * run, getUrl() is the tag, getProgress() the retries left, isCancelable() whether a batch may go
 * on.
 */
public class VideoRepository {

    private static final String TAG = "VideoRepository";
    /**
     * Number of rows asked for in the single page that fetchVideoUrls requests.
     */
    private static final int PAGE_SIZE = 20;

    private final DownloadManager downloader = DownloadManager.getInstance();
    /**
     * Download URLs of the batches in flight.
     */
    private final List<String> downloadingUrls = new CopyOnWriteArrayList<>();
    private final List<Batch> batches = new CopyOnWriteArrayList<>();

    /**
     * Returns a snapshot copy of the download URLs still queued or running in batches, so callers
     * can iterate while batches keep changing the list.
     */
    public List<String> getDownloadingIds() {
        return new ArrayList<>(downloadingUrls);
    }

    /**
     * Uses category 0.
     */
    public void fetchVideoUrls(VideoInfoModel.DownloadUrlCallback callback) {
        fetchVideoUrls(0, callback);
    }

    /**
     * Loads the first page of the category's video list and stores new rows in the video table.
     */
    public void fetchVideoUrls(int cateId, final VideoInfoModel.DownloadUrlCallback callback) {
        VideoListRequest request = new VideoListRequest(new Response.Listener<VideoListRequest.VideoListResult>() {
            @Override
            public void onResponse(final VideoListRequest.VideoListResult result) {
                // Saving moves onto BackgroundThread so the database write does not run on the
                // thread that delivers the response. A null items list becomes an empty list, so
                // onSuccess never receives null.
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        List<VideoInfo> videos = result.items == null ? new ArrayList<VideoInfo>() : result.items;
                        VideoInfoModel.getInstance().saveVideos(videos);
                        callback.onSuccess(videos);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StorageCheckUtil.logIfEnabled(TAG, "fetchVideoUrls error: " + error);
                // On failure nothing is saved and the callback gets only onFailure.
                callback.onFailure();
            }
        }, MarketUrls.getCategoryVideoUrl(cateId, PAGE_SIZE, 1));
        // Volley's DefaultRetryPolicy: 10000 ms initial timeout, up to 3 retries, and a backoff
        // multiplier of 1, so each retry keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1f));
        com.android.volley.extra.h.a(App.getInstance()).c().add(request);
    }

    /**
     * Downloads the videos one after another. The listener hears onComplete() when the batch
     * starts, onProgress/onError with the count left after each video, and onStateChanged with the
     * count left when the batch ends.
     */
    public void download(List<VideoInfo> videos, DownloadTask2 downloadTask, VideoInfoModel.DownloadListener listener) {
        // A null or empty list starts no batch and calls no listener method.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // The batch works on its own copy of the list, so later changes to the caller's list
        // cannot shift its index.
        Batch batch = new Batch(new ArrayList<>(videos), downloadTask, listener);
        // Every URL is registered before the first download starts, so getDownloadingIds shows the
        // whole batch at once. Batch.done and Batch.finish remove the URLs again.
        for (VideoInfo video : batch.videos) {
            downloadingUrls.add(video.getVideoDownloadUrl());
        }
        batches.add(batch);
        if (listener != null) {
            listener.onComplete();
        }
        batch.next();
    }

    /**
     * Downloads one video. onReady comes when the file is in place (also when it already was),
     * onDownloaded when the download has ended. Callbacks go through handler when one is given.
     */
    public void downloadVideo(final VideoInfo video, DownloadTask2 downloadTask, final Handler handler,
                              final VideoInfoModel.DownloadStateListener listener) {
        // localPathOf may also write the derived path back into the video object.
        final String path = localPathOf(video);
        // An existing file skips the download. onReady and onDownloaded both fire with a fixed
        // ApiError, through the handler when one is given.
        if (FileUtil.fileExists(path)) {
            final ApiError exists = new ApiError(0L, 20009);
            post(handler, new Runnable() {
                @Override
                public void run() {
                    listener.onReady(video, exists);
                    listener.onDownloaded(exists);
                }
            });
            return;
        }
        // A copy is taken so that decrementing the retry count below does not touch the caller's
        // task. For example, a task with progress 2 allows two more downloads after the first
        // failure.
        final DownloadTask2 task = DownloadTask2.copyOf(downloadTask);
        downloader.download(video.getVideoDownloadUrl(), video.getVideoFileMd5(), task.getCompleted(),
                task.getUrl(), path, new DownloadManager.DownloadCallback() {
                    @Override
                    public void onProgress(final int progress) {
                        post(handler, new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(@NonNull final ApiError apiError) {
                        post(handler, new Runnable() {
                            @Override
                            public void run() {
                                listener.onReady(video, apiError);
                                listener.onDownloaded(apiError);
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull final ApiError apiError) {
                        // Retries pass this same callback again, so a retried download reports
                        // back here. The listener hears onDownloaded, without onReady, only when
                        // retries are used up, the task is not cancelable or shouldRetry rejects
                        // the error.
                        if (task.getProgress() > 0 && task.isCancelable() && task.shouldRetry(apiError)) {
                            task.setProgress(task.getProgress() - 1);
                            downloader.download(video.getVideoDownloadUrl(), video.getVideoFileMd5(),
                                    task.getCompleted(), task.getUrl(), path, this);
                            return;
                        }
                        post(handler, new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloaded(apiError);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        post(handler, new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancel();
                            }
                        });
                    }
                });
    }

    public void cancelDownload(String url) {
        downloader.cancel(url);
    }

    /**
     * Ends the batches of this repository; the running download is cancelled.
     */
    public void cancelAll() {
        // Iterates over a copy-on-write snapshot, so batches that remove themselves in finish do
        // not disturb the loop.
        for (Batch batch : batches) {
            batch.cancel();
        }
    }

    /**
     * Prefers the stored local path. When it is empty, the path is derived from the download URL
     * and stored on the video, so later calls see the same path.
     */
    private static String localPathOf(VideoInfo video) {
        String path = video.getVideoLocalPath();
        if (TextUtils.isEmpty(path)) {
            path = LockerFileUtils.getLocalPathForUrl(video.getVideoDownloadUrl());
            video.setVideoLocalPath(path);
        }
        return path;
    }

    /**
     * Without a handler the runnable runs at once on the calling thread, which for download
     * callbacks is whatever thread DownloadManager calls them on.
     */
    private static void post(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Processes one download list strictly in order. index points at the video in flight, and each
     * final callback advances it and calls next until the list ends, the batch is cancelled or
     * downloadTask stops being cancelable. Example with three videos: success, final error,
     * success gives onProgress(2), onError(1), onProgress(0), then onStateChanged(0).
     */
    private class Batch implements DownloadManager.DownloadCallback {
        final List<VideoInfo> videos;
        final DownloadTask2 downloadTask;
        final VideoInfoModel.DownloadListener listener;
        private int index;
        /**
         * A fresh copy of downloadTask is made for each video, so every video gets the full retry
         * count instead of sharing one.
         */
        private DownloadTask2 current;
        /**
         * Volatile because cancel() runs without the lock while download callbacks read the flag.
         */
        private volatile boolean canceled;

        Batch(List<VideoInfo> videos, DownloadTask2 downloadTask, VideoInfoModel.DownloadListener listener) {
            this.videos = videos;
            this.downloadTask = downloadTask;
            this.listener = listener;
        }

        private synchronized void next() {
            // Any stop condition ends the batch through finish instead of starting another
            // download.
            if (canceled || index >= videos.size() || !downloadTask.isCancelable()) {
                finish();
                return;
            }
            current = DownloadTask2.copyOf(downloadTask);
            start();
        }

        private void start() {
            VideoInfo video = videos.get(index);
            downloader.download(video.getVideoDownloadUrl(), video.getVideoFileMd5(), current.getCompleted(),
                    current.getUrl(), localPathOf(video), this);
        }

        /**
         * Counts the videos not yet handled, including the one in flight; after done() it no
         * longer counts the one just handled.
         */
        private int remaining() {
            return videos.size() - index;
        }

        /**
         * The URL is removed before index moves, because index picks which video's URL is removed.
         */
        private void done() {
            downloadingUrls.remove(videos.get(index).getVideoDownloadUrl());
            index++;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public synchronized void onSuccess(@NonNull ApiError apiError) {
            done();
            if (listener != null) {
                listener.onProgress(remaining());
            }
            next();
        }

        @Override
        public synchronized void onError(@NonNull ApiError apiError) {
            // A retry restarts the same index with the copy's count reduced by one, and the
            // listener hears nothing until the video finally succeeds or fails.
            if (!canceled && current.getProgress() > 0 && downloadTask.isCancelable() && current.shouldRetry(apiError)) {
                current.setProgress(current.getProgress() - 1);
                start();
                return;
            }
            done();
            if (listener != null) {
                listener.onError(remaining());
            }
            next();
        }

        @Override
        public synchronized void onCancel() {
            // A cancelled download counts as handled. When cancel() caused it, next sees canceled
            // and finishes; for example, cancelling during the second of three videos ends with
            // onStateChanged(1).
            done();
            next();
        }

        void cancel() {
            canceled = true;
            // Only the video at index can be running, so only its URL is cancelled; the rest are
            // dropped when finish runs.
            if (index < videos.size()) {
                downloader.cancel(videos.get(index).getVideoDownloadUrl());
            }
        }

        private void finish() {
            // Unregisters the URLs from index to the end that were never downloaded, since done()
            // removes only handled ones.
            for (int i = index; i < videos.size(); i++) {
                downloadingUrls.remove(videos.get(i).getVideoDownloadUrl());
            }
            batches.remove(this);
            if (listener != null) {
                // Reports how many videos were left unprocessed; 0 means the whole list was
                // handled.
                listener.onStateChanged(remaining());
            }
        }
    }
}
