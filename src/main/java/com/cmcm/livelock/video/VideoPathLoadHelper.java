/*
 * Chooses where a video should be played from and tests whether it can be shown at all, working
 * from the four paths a VideoInfo carries. getPlayPath tries, in order, the full-quality local
 * file, the 480 local file, the 480 URL and the full-quality URL, and it passes asset paths
 * through unchanged. isFileExist treats any path with the asset prefix as present, and both
 * canShowVideo and hasLocalFile rely on that rule.
 */
package com.cmcm.livelock.video;

import android.text.TextUtils;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.File;

/**
 * Desc: 视频播放路径加载工具
 */
public class VideoPathLoadHelper {
    public static int maxSize = 800;

    public static String getPlayPath(VideoInfo mVideoInfo) {
        String localPath;
        if (null != mVideoInfo) {
            localPath = mVideoInfo.getVideoLocalPath();
            String v480LocalPth = mVideoInfo.getVideo480LocalPath();
            String videoDownloadUrl = mVideoInfo.getVideoDownloadUrl();
            String videoDownload480Url = mVideoInfo.getVideo480Url();
            // Asset paths cannot be checked with File, so they are returned as they are, without
            // any fallback.
            boolean isAssetsCache = !TextUtils.isEmpty(localPath) && localPath.startsWith("/android_asset");
            if (!isAssetsCache) {
                // An empty local path is replaced by the path derived from the download URL and
                // written back into the VideoInfo, so later calls see the derived path.
                if (TextUtils.isEmpty(localPath)) {
                    SystemInfoLogger.writeLog("VideoPathLoadHelper", "localPath is Null !!! ERROR !!!");
                    localPath = LockerFileUtils.getLocalPathForUrl(videoDownloadUrl);
                    mVideoInfo.setVideoLocalPath(localPath);
                }
                File sourceFile = new File(localPath);
                if (sourceFile.exists()) {
                    //高品质本地
                    StorageCheckUtil.logIfEnabled("VideoPathLoadHelper", "get high quality local path:" + localPath);
                } else if (isFileExist(v480LocalPth)) {
                    localPath = mVideoInfo.getVideo480LocalPath();
                    //低品质本地
                    StorageCheckUtil.logIfEnabled("VideoPathLoadHelper", "get low quality local path:" + localPath);
                } else if (!TextUtils.isEmpty(videoDownload480Url)) {
                    localPath = videoDownload480Url;
                    //低品质网络
                    StorageCheckUtil.logIfEnabled("VideoPathLoadHelper", "get low quality url path:" + localPath);
                } else {
                    localPath = videoDownloadUrl;
                    //高品质网络
                    StorageCheckUtil.logIfEnabled("VideoPathLoadHelper", "get high quality url path:" + localPath);
                }
            }
        } else {
            localPath = null;
            SystemInfoLogger.writeLog("VideoPathLoadHelper", "getPlaypath mVideoInfo == null");
        }
        return localPath;
    }


    public static boolean canShowVideo(VideoInfo mVideoInfo) {
        boolean isCanShowVideo = false;
        if (null != mVideoInfo) {
            String localPath = mVideoInfo.getVideoLocalPath();
            String v480LocalPth = mVideoInfo.getVideo480LocalPath();
            String videoDownloadUrl = mVideoInfo.getVideoDownloadUrl();
            String videoDownload480Url = mVideoInfo.getVideo480Url();
            // URLs go through isFileExist as well, and a network connection on its own is enough.
            // The result is therefore true whenever any of the four strings exists as a file or
            // asset path, or the device is online.
            if (isFileExist(localPath) || isFileExist(v480LocalPth) || isFileExist(videoDownloadUrl)
                    || isFileExist(videoDownload480Url) || NetworkUtils.isNetworkConnected(App.getInstance())) {
                isCanShowVideo = true;
            }
            LogUtil.info("videoFile", "isCanShowVideo " + isCanShowVideo);
        } else {
            SystemInfoLogger.writeLog("VideoPathLoadHelper", "getPlaypath mVideoInfo == null");
        }
        return isCanShowVideo;
    }



    public static boolean isFileExist(String path) {
        boolean exist = false;
        if (TextUtils.isEmpty(path)) {
            LogUtil.info("videoFile","is exist? false, path is empty");
        } else {
            // For example, "/android_asset/a.mp4" counts as existing whatever File reports.
            exist = new File(path).exists() || path.startsWith("/android_asset");
            LogUtil.info("videoFile","is exist? " + exist + "; Path:" + path);
        }
        return exist;
    }



    /**
     * Checks only the full-quality local path, not the 480 one.
     */
    public static boolean hasLocalFile(VideoInfo videoInfo){
        if (null == videoInfo){
            return false;
        }
        String localPath = videoInfo.getVideoLocalPath();
        return isFileExist(localPath);
    }
}
