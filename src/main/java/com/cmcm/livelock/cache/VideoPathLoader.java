/*
 * Resolves what a player should open for a VideoInfo, the local file or the download URL, falling
 * back to the record with ID "0" when given null. prepareVideo wraps a download of a missing file
 * in an RxJava Observable of DownloadState, and cancelDownload stops it by URL. Both use the
 * shared DownloadManager and tag downloads with the tag field.
 */
package com.cmcm.livelock.cache;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.download.core.ApiError;
import com.cmcm.livelock.download.core.DownloadManager;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.video.VideoPathLoadHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;

public class VideoPathLoader {
    /**
     * Written to the log and passed as the download tag in prepareVideo.
     */
    private final String tag = "VideoPathLoadController";
    private DownloadManager downloader;

    public VideoPathLoader() {
        downloader = DownloadManager.getInstance();
    }

    /**
     * Null falls back to the default video before the helper picks the path.
     */
    public String getPlayPath(VideoInfo videoInfo) {
        if (videoInfo == null) {
            videoInfo = VideoInfoModel.getInstance().getVideoInfoById("0");
            SystemInfoLogger.writeLog(tag, "getPlaypath mVideoInfo == null");
        }

        return VideoPathLoadHelper.getPlayPath(videoInfo);

    }


    /**
     * @return 本地文件存在时返回本地路径，否则返回下载地址
     */
    public String resolvePlayPath(VideoInfo info) {
        // Order: an asset path is returned as is; an empty path is derived from the download URL
        // and stored back on the object; then the local path wins if the file exists, otherwise
        // the download URL. Example: an empty path with no file yet returns the URL, while the
        // derived path stays set for later calls.
        String path = null;

        VideoInfo video = info;
        if (video == null) {
            video = VideoInfoModel.getInstance().getVideoInfoById("0");
            SystemInfoLogger.writeLog(tag, "getPlaypath mVideoInfo == null");
        }
        String localPath = video.getVideoLocalPath();

        // Asset path 可以直接使用.
        if (!TextUtils.isEmpty(localPath) && localPath.startsWith("/android_asset")) {
            path = localPath;
        } else {

            if (TextUtils.isEmpty(localPath)) {
                String videoUrl = video.getVideoDownloadUrl();
                SystemInfoLogger.writeLog(tag, "localPath is Null !!! ERROR !!!");
                localPath = LockerFileUtils.getLocalPathForUrl(videoUrl);
                video.setVideoLocalPath(localPath);
            }
            if (VideoPathLoadHelper.isFileExist(localPath)) {
                path = localPath;
            } else {
                path = video.getVideoDownloadUrl();
            }
        }

        return path;

    }

    public Observable<DownloadState> prepareVideo(final VideoInfo info) {

        // Work starts on subscription on the subscribing thread, since no subscribeOn is set;
        // observeOn moves every emission to the main thread.
        return Observable.create(new Observable.OnSubscribe<DownloadState>() {
            @Override
            public void
            call(final Subscriber<? super DownloadState> subscriber) {
                if (info == null) {
                    subscriber.onError(new RuntimeException("video info is null"));
                } else {
                    final String downloadUrl = info.getVideoDownloadUrl();
                    String localPath = info.getVideoLocalPath();
                    if (TextUtils.isEmpty(localPath)) {
                        localPath = LockerFileUtils.getLocalPathForUrl(info.getVideoDownloadUrl());
                        info.setVideoLocalPath(localPath);
                    }

                    File localFile = new File(localPath);
                    // An existing file completes at once without emitting any DownloadState.
                    if (!localFile.exists()) {
                        downloader.download(downloadUrl, info.getVideoFileMd5(), true,
                                tag, localPath, new DownloadManager.DownloadCallback() {
                                    @Override
                                    public void onProgress(int progress) {
                                        // Each progress callback emits a new state 1 carrying the
                                        // percentage.
                                        DownloadState downloadState = new DownloadState(1);
                                        downloadState.setProgress(progress);
                                        subscriber.onNext(downloadState);
                                    }

                                    @Override
                                    public void onSuccess(@NonNull ApiError error) {
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onError(@NonNull ApiError error) {
                                        subscriber.onError(new RuntimeException(error.getMessage()));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        subscriber.onCompleted();
                    }


                }


            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public void cancelDownload(VideoInfo currentVideo) {

        // A null video is ignored; otherwise the download for its URL is cancelled.
        if (currentVideo != null) {
            downloader.cancel(currentVideo.getVideoDownloadUrl());
        }
    }


}
