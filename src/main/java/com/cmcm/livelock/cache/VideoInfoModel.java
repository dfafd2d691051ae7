/*
 * Central singleton that fronts the video database DAO and picks which rows to read from the
 * play-list type reported by PlayListManager: type 2 reads the collected videos, type 1 the
 * category chosen manually in LockerSettings, and any other value category 0. Download requests
 * combine a query for entries whose local file is missing with a count of not-played entries, and
 * may first fetch fresh URLs through VideoRepository before queueing downloads there. Network and
 * battery monitor callbacks feed VideoCloudController and cancel queued downloads when the network
 * drops or is not allowed. Cleanup and loading methods run on worker threads and hand results back
 * on the main looper through mainHandler.
 */
package com.cmcm.livelock.cache;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.dao.VideoInfoDao;
import com.cmcm.livelock.download.core.ApiError;
import com.cmcm.livelock.download.core.DownloadManager;
import com.cmcm.livelock.download.core.DownloadTask2;
import com.cmcm.livelock.preload.PreloadPlaceholder;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.BatteryStatusUtil;
import com.cmcm.livelock.util.FileUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 管理 VideoInfo 的单例：播放列表、历史列表、收藏列表以及下载
public class VideoInfoModel implements NetworkConnectMonitor.NetworkListener,
        BatteryMonitor.BatteryListener {

    /**
     * Created lazily by the synchronized getInstance, so only one instance ever registers itself
     * with the two monitors.
     */
    private static VideoInfoModel instance;

    private VideoInfoDao videoDao;

    private VideoCloudController connectivityHandler;

    private VideoRepository downloadManager;
    private PreloadPlaceholder preloadManager;

    private Handler mainHandler;

    /**
     * Registers this object with NetworkConnectMonitor and BatteryMonitor, so a second instance
     * would receive every callback twice; getInstance is the only caller.
     */
    private VideoInfoModel() {
        // Bound to the main looper so results computed on background threads reach callbacks on
        // the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        videoDao = new VideoInfoDao(App.getAppContext());
        NetworkConnectMonitor.getInstance().addListener(this);
        BatteryMonitor.getInstance().addListener(this);
        downloadManager = new VideoRepository();
        connectivityHandler = new VideoCloudController();
        preloadManager = new PreloadPlaceholder();
    }


    public synchronized static VideoInfoModel getInstance() {
        if (instance == null) {
            instance = new VideoInfoModel();
        }
        return instance;
    }

    public VideoInfo getVideoInfoById(String videoId) {
        return videoDao.getVideoInfo(videoId);
    }

    public VideoInfo getVideoInfoByPath(String path) {
        return videoDao.getVideoInfoByLocalPath(path);
    }

    /**
     * Example: with list type 1 and manual category 5, the DAO is asked for up to limit entries of
     * category 5 excluding the IDs VideoRepository is already downloading, then any entry whose
     * file already exists is dropped. For type 2 neither limit nor the downloading IDs are passed,
     * so every collected video without a local file comes back.
     */
    public List<VideoInfo> getVideosToDownload(int limit) {
        List<VideoInfo> infos;
        int listType = PlayListManager.getInstance().getListType();
        List<String> downloadingList = downloadManager.getDownloadingIds();
        String logListTemp = "Downloading :";
        logListTemp += downloadManager.getDownloadingIds();
        LogUtil.info("VideoInfoModel", logListTemp);
        if (listType == 2) {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get not play count by collection");
            infos = filterDownloadable(videoDao.getCollectedVideos());
        } else if (listType == 1) {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get need download list by cateId");
            int cateId = LockerSettings.getInstance().getManualSetLockScreenCategory();
            infos = filterDownloadable(videoDao.getNeedDownloadList(limit, cateId, downloadingList));
        } else {
            infos = filterDownloadable(videoDao.getNeedDownloadList(limit, 0, downloadingList));
        }
        return infos;
    }

    /**
     * 获得未播放的视频（根据当前的服务器返回决定的播放列表的取法）
     */
    private List<VideoInfo> getNotPlayVideos() {
        List<VideoInfo> infos;

        // Unlike the download and playable queries, type 2 is not special-cased here, so a
        // collection list falls through to the default not-played query.
        int listType = PlayListManager.getInstance().getListType();
        if (listType == 1) {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get not play count by cateId");
            int cateId = LockerSettings.getInstance().getManualSetLockScreenCategory();
            infos = videoDao.getNotPlayVideo(cateId);
        } else {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get not play count by default");
            infos = videoDao.getNotPlayVideo();
        }

        return infos;
    }

    /**
     * 获得未播放且可播放的视频数目（根据当前的服务器返回决定的播放列表的取法）
     */
    public int getNotPlayCount() {
        int count = 0;
        int listType = PlayListManager.getInstance().getListType();
        if (listType == 1) {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get not play count by cateId");
            int cateId = LockerSettings.getInstance().getManualSetLockScreenCategory();
            // containDefault is true, so the built-in video with ID "0" is counted even though its
            // asset path is not a file on disk.
            count = filterPlayable(videoDao.getNotPlayVideo(cateId), true).size();
        } else {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get not play count by default");
            count = filterPlayable(videoDao.getNotPlayVideo(), true).size();
        }
        return count;
    }

    /**
     * 过滤出可播放的视频，本地没有的不算
     */
    private List<VideoInfo> filterPlayable(List<VideoInfo> videos, boolean containDefault) {
        List<VideoInfo> target = new ArrayList<>();
        if (videos != null && !videos.isEmpty()) {
            for (VideoInfo info : videos) {
                // The && binds tighter than ||, so an entry passes when its file exists, or when
                // containDefault is set and its ID is "0".
                if (FileUtil.fileExists(info.getVideoLocalPath()) ||
                        containDefault && "0".equals(info.getVideoId())) {
                    target.add(info);
                }
            }
        }

        return target;
    }

    /**
     * 需要下载的资源不能居然是已经下载的东西。。。
     * 所有的获取下载列表的时候，记得过一次这个
     *
     * @param videos
     * @return
     */
    private List<VideoInfo> filterDownloadable(List<VideoInfo> videos) {
        List<VideoInfo> target = new ArrayList<>();
        if (videos != null && !videos.isEmpty()) {
            for (VideoInfo info : videos) {
                // Only entries with no file on disk are kept, so an already-downloaded video is
                // never queued again.
                if (!FileUtil.fileExists(info.getVideoLocalPath())) {
                    target.add(info);
                }
            }
        }

        return target;
    }


    /**
     * 删除本地文件已不存在的自定义视频记录
     */
    public void deleteInvalidCustomVideos() {
        // Runs on a ThreadManager worker and returns to the caller at once.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<VideoInfo> infos = videoDao.getLocalCustomVideos();
                List<VideoInfo> needDeleteList = new ArrayList<>();
                for (VideoInfo info : infos) {
                    String localPath = info.getVideoLocalPath();
                    // Entries with no path are kept; only records pointing at a file that no
                    // longer exists are removed.
                    if (TextUtils.isEmpty(localPath)) {
                        continue;
                    }
                    // Community entries are kept even when their file is missing, matching the
                    // filter in loadExistingLocalVideos.
                    if (info.getCategoryId() == Category.COMMUNITY_VERSION) {
                        continue;
                    }
                    File file = new File(localPath);
                    if (!file.exists()) {
                        needDeleteList.add(info);
                    }
                }

                if (needDeleteList.size() > 0) {
                    videoDao.deleteVideos(needDeleteList);
                    needDeleteList.clear();
                }
            }
        });
    }

    /**
     * 在后台线程里删除文件和数据库记录
     */
    public void cleanupHistoryFiles() {
        // Three passes on a worker: delete files and rows of old history entries, keep the first
        // 20 existing files of the remaining history and delete the rest, then do the same for
        // collected videos. The current video, whose ID comes from getCurrentVideoId ("-1" when
        // none is marked), is skipped in every pass.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<VideoInfo> needDropOldHistoryList = videoDao.getNeedDropOldHistoryData();
                String liveCurrentVideoId = getCurrentVideoId();
                StorageCheckUtil.logIfEnabled("VideoInfoModel", "liveCurrentVideoId : " + liveCurrentVideoId);

                if (needDropOldHistoryList != null && !needDropOldHistoryList.isEmpty()) {
                    StorageCheckUtil.logIfEnabled("VideoInfoModel", "Need to be drop history List : " + needDropOldHistoryList);
                    for (VideoInfo every : needDropOldHistoryList) {
                        if (every.getVideoId().equals(liveCurrentVideoId)) {
                            continue;
                        }
                        String path = every.getVideoLocalPath();
                        if (TextUtils.isEmpty(path))
                            continue;
                        File dir = new File(path);
                        if (dir.exists()) {
                            // The row is deleted only after the file delete succeeds, so a failed
                            // delete leaves the record to be tried again on the next cleanup.
                            if (dir.delete()) {
                                StorageCheckUtil.logIfEnabled("VideoInfoModel", "delete useless history data Success! info =  : " + every);
                                // 根据videoId删除具体的内容
                                String videoId = every.getVideoId();
                                videoDao.deleteVideo(videoId);
                            }
                        }
                    }
                }

                List<VideoInfo> stayHistoryList = VideoInfoModel.getInstance().getHistoryVideos();
                if (stayHistoryList != null && !stayHistoryList.isEmpty()) {
                    int stayCount = 0;
                    for (VideoInfo info : stayHistoryList) {
                        if (info.getVideoId().equals(liveCurrentVideoId)) {
                            continue;
                        }
                        String stayHistoryPath = info.getVideoLocalPath();
                        if (TextUtils.isEmpty(stayHistoryPath))
                            continue;
                        File stayHistoryDir = new File(stayHistoryPath);
                        if (stayHistoryDir.exists()) {
                            // Example: with 25 existing history files besides the current one, the
                            // first 20 in DAO order are counted and kept and the last 5 are
                            // deleted; their database rows stay, and entries without a file do not
                            // count toward the 20.
                            if (stayCount >= 20) {
                                if (stayHistoryDir.delete()) {
                                    StorageCheckUtil.logIfEnabled("VideoInfoModel", "delete stayHistoryVideo Success ! info = : " + info);
                                }
                            } else {
                                stayCount++;
                            }
                        }
                    }
                }

                // Asynchronous: the list is read on BackgroundThread and onSuccess is posted
                // through mainHandler, so this third pass deletes its files on the main thread
                // after this runnable has finished.
                VideoInfoModel.getInstance().loadCollectedVideos(new CollectedVideosCallback() {
                    @Override
                    public void onSuccess(List<VideoInfo> list) {
                        if (list != null && !list.isEmpty()) {
                            int collectCount = 0;
                            for (VideoInfo info : list) {
                                if (info.getVideoId().equals(liveCurrentVideoId)) {
                                    continue;
                                }
                                String collectPath = info.getVideoLocalPath();
                                if (TextUtils.isEmpty(collectPath))
                                    continue;
                                File collectDir = new File(collectPath);
                                if (collectDir.exists()) {
                                    // 收藏还是给20个
                                    if (collectCount >= 20) {
                                        if (collectDir.delete()) {
                                            StorageCheckUtil.logIfEnabled("VideoInfoModel", "delete useless collect data Success! info =  : " + info);
                                        }
                                    } else {
                                        collectCount++;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        StorageCheckUtil.logIfEnabled("VideoInfoModel", "obtain collect videos failed");
                    }
                });
            }
        });
    }

    /**
     * Reads up to 50 playable entries on a worker and delivers them through onSuccess on the main
     * thread; onFailure is not called here.
     */
    public void loadPlayableVideos(final CollectedVideosCallback callback) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<VideoInfo> list = getPlayableVideos(50);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(list);
                    }
                });
            }
        });
    }

    /**
     * 最终获取播放列表的地方
     */
    private List<VideoInfo> getPlayableVideos(int limit) {
        // For type 2 the limit is ignored and all collected videos are returned; the other types
        // pass limit to getPlayList with their category, 0 for the default list.
        int listType = PlayListManager.getInstance().getListType();
        List<VideoInfo> videos;

        if (listType == 2) {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get playable list by collected");
            videos = videoDao.getCollectedVideos();
        } else if (listType == 1) {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get playable list by cateId");
            int cateId = LockerSettings.getInstance().getManualSetLockScreenCategory();
            videos = videoDao.getPlayList(cateId, limit);
        } else {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "get playable list by default");
            videos = videoDao.getPlayList(0, limit);
        }

        return videos;
    }

    public long saveVideos(List<VideoInfo> videos) {
        return videoDao.saveAll(videos);
    }

    /**
     * Has no body; setup happens in the private constructor.
     */
    public void init() {
    }


    public void loadExistingLocalVideos(final CollectedVideosCallback callback) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final List<VideoInfo> videos = getLocalCustomVideos();
                // 做一些过滤，如果文件不存在的话，去掉
                List<VideoInfo> availableFilteredList = new ArrayList<>();
                for (VideoInfo contentItem : videos) {
                    // Keeps entries whose file exists, and community entries whatever the state of
                    // their file.
                    if (new File(contentItem.getVideoLocalPath()).exists()
                            || contentItem.getCategoryId() == Category.COMMUNITY_VERSION) {
                        availableFilteredList.add(contentItem);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(availableFilteredList);
                    }
                });
            }
        });
    }

    private List<VideoInfo> getLocalCustomVideos() {
        return videoDao.getLocalCustomVideos();
    }

    /**
     * 在后台线程里删除视频记录并通知刷新
     */
    public void deleteVideos(final List<VideoInfo> videos) {

        // Returns immediately; the null or empty check runs later on the worker, and in that case
        // no refresh broadcast is sent.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videos == null || videos.size() == 0) {
                    return;
                }
                videoDao.deleteVideos(videos);

                // Sent after the rows are gone so listeners of the refresh action reload their
                // video cache.
                sendRefreshBroadcast();
            }
        });
    }

    /**
     * Example: with limit 5 and 3 not-played entries on a non-collection list, new URLs are
     * fetched first and the download list is rebuilt afterwards; with limit 5, 8 not-played
     * entries and 2 missing files, queued tasks are cancelled and those 2 are downloaded. Both
     * initial queries run on the caller's thread.
     */
    public void downloadVideos(final int limit, DownloadTask2 downloadTask, final DownloadListener listener) {
        List<VideoInfo> newlyList = getVideosToDownload(limit);
        List<VideoInfo> notPlayList = getNotPlayVideos();
        StorageCheckUtil.logIfEnabled("VideoInfoModel", "downloadVideos : limit = " + limit + ", "
                + "未播过的且可下载的新视频的数目 = " + newlyList.size() + ", 当前数据库中所有未播过的 VideoInfo 条目为 = " + notPlayList.size());
        // limit 比未播放列表大时，才重新获取下载 URL
        if (limit > notPlayList.size() && !isCollectionList()) {
            startDownload(new DownloadUrlCallback() {
                @Override
                public void onSuccess(List<VideoInfo> list) {
                    final String logTemp = "下载URL成功, 大小:" + list.size();
                    StorageCheckUtil.logIfEnabled("VideoInfoModel", logTemp);
                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The list is read again once the URL fetch succeeds instead of
                            // reusing newlyList, so the download uses the database as it is at
                            // that moment.
                            List<VideoInfo> newlyListTemp = getVideosToDownload(limit);
                            StorageCheckUtil.logIfEnabled("VideoInfoModel", "再次获取：未播过的且可下载的新视频的数目 = " + newlyList.size());
                            downloadManager.download(newlyListTemp, downloadTask, listener);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Nothing is downloaded when the URL fetch fails.
                    StorageCheckUtil.logIfEnabled("VideoInfoModel", "下载URL 失败");
                }
            });
        } else if (newlyList.isEmpty()) {
            StorageCheckUtil.logIfEnabled("VideoInfoModel", "list 为空，本次不下载");
        } else {
            // Tasks left from earlier calls are dropped before this batch is queued; the URL-fetch
            // branch above does not cancel them.
            downloadManager.cancelAll(); // 把原来挤压的 Task 给 cancel 掉
            downloadManager.download(newlyList, downloadTask, listener);
        }


    }


    /**
     * 当前播放列表是否为收藏列表
     */
    private boolean isCollectionList() {
        boolean isCollection;
        int listType = PlayListManager.getInstance().getListType();
        if (listType == 2) {
            isCollection = true;
        } else {
            isCollection = false;
        }
        StorageCheckUtil.logIfEnabled("VideoInfoModel", "list type is collection : " + isCollection);
        return isCollection;
    }

    private void clearCurrentVideo() {
        videoDao.clearCurrentVideo();
    }


    public boolean updateVideo(VideoInfo info) {
        return videoDao.updateVideoInfo(info);
    }

    /**
     * The in-memory object changes only when the DAO reports success, keeping it in step with its
     * row; collect, uncollect, setCurrentVideo and addToHistory follow the same rule.
     */
    public void markExpired(VideoInfo item) {
        boolean result = videoDao.setVideoExpired(item.getVideoId());
        if (result) {
            item.setState(VideoInfo.STATE_EXPIRED);
        }
    }


    /**
     * The DAO returns the new row ID; zero or a negative value counts as failure and leaves the
     * object's ID untouched.
     */
    public boolean saveVideo(VideoInfo videoInfo) {
        long result = videoDao.saveVideoInfo(videoInfo);
        if (result <= 0) {
            return false;
        }
        videoInfo.setId(result);
        return true;
    }

    /**
     * 确保默认视频存在，并同步当前充电状态
     */
    public void initDefaultVideo() {
        // 默认视频，id = 0

        VideoInfo existVideo = getVideoInfoById("0");
        // A missing default record is created with ID "0", the bundled asset path, expired state,
        // marked current and encrypted version 2; an existing one only has its encrypted version
        // set to 2 when it differs.
        if (existVideo == null) {
            VideoInfo defaultVideo = new VideoInfo();
            defaultVideo.setState(VideoInfo.STATE_EXPIRED);
            defaultVideo.setVideoLocalPath("/android_asset/default_video.mp4");
            defaultVideo.setVideoId("0");
            defaultVideo.setVideoFrameUrl("default_video_image.jpg");
            defaultVideo.setVideoShareUrl("https://www.youtube.com/watch?v=ckgoXofvQmk");
            defaultVideo.setVideoType(0);
            defaultVideo.setCurrent(VideoInfo.CURRENT);

            defaultVideo.setEncryptedVersion(2);
            saveVideo(defaultVideo);
        } else {

            if (existVideo.getEncryptedVersion() != 2) {
                existVideo.setEncryptedVersion(2);
                videoDao.updateVideoInfo(existVideo);
            }
        }

        // Runs in both branches so the controller knows the charging state before any power
        // callback arrives.
        connectivityHandler.setPluggedIn(BatteryStatusUtil.isCharging());
    }

    @Override
    public void onConnected(NetworkType networkType) {
        // A network type the controller rejects cancels all queued downloads before the controller
        // is told about the change.
        if (connectivityHandler != null) {
            if (!connectivityHandler.isNetworkAllowed(networkType)) {
                downloadManager.cancelAll();
            }
            LogUtil.info("VideoInfoModel", "on net work changed");
            connectivityHandler.onNetworkChanged(networkType);
        }
    }

    @Override
    public void onDisconnected() {
        downloadManager.cancelAll();
    }

    @Override
    public void onConnected() {
        LogUtil.info("VideoInfoModel", "on Power connect");
        connectivityHandler.setPluggedIn(true);
        connectivityHandler.onPowerConnected();
    }

    @Override
    public void onDisconnected2() {
        connectivityHandler.setPluggedIn(false);
    }

    /**
     * Only asks the controller to run checkAndDownload; nothing else happens here.
     */
    public void pauseDownloads() {
        connectivityHandler.checkAndDownload();
    }


    /**
     * Result of fetchVideoUrls, used by downloadVideos to decide when to rebuild and start the
     * download list.
     */
    public interface DownloadUrlCallback {
        void onSuccess(List<VideoInfo> list);

        void onFailure();
    }

    /**
     * Type 1 passes the manual category; every other type uses the overload without a category.
     * downloadVideos calls this only when the list is not a collection.
     */
    private void startDownload(final DownloadUrlCallback callback) {
        int listType = PlayListManager.getInstance().getListType();
        if (listType == 1) {
            final int cateId = LockerSettings.getInstance().getManualSetLockScreenCategory();
            downloadManager.fetchVideoUrls(cateId, callback);
        } else {
            downloadManager.fetchVideoUrls(callback);
        }

    }

    /**
     * A non-null list is posted to the main thread through onSuccess; a null list from the DAO is
     * reported through onFailure.
     */
    public void loadCollectedVideos(final CollectedVideosCallback callback) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final List<VideoInfo> collectedVideos = videoDao.getCollectedVideos();
                if (collectedVideos != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(collectedVideos);
                        }
                    });
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public void collectVideo(VideoInfo item) {
        long currentTime = System.currentTimeMillis();
        LogUtil.info("VideoInfoModel", "currentTime:" + currentTime);

        // The same timestamp is written to the row and, on success, to the object.
        boolean ret = videoDao.collectVideo(item, currentTime);
        if (ret) {
            item.setCollected(VideoInfo.COLLECTED);
            item.setUpdateTime(currentTime);
        }
    }

    public void uncollectVideo(VideoInfo item) {
        boolean ret = videoDao.unCollectVideo(item.getVideoId());
        if (ret) {
            item.setCollected(VideoInfo.NOT_COLLECTED);
            // Un-collecting resets the object's update time to 0.
            item.setUpdateTime(0L);
        }
    }

    /**
     * Unlike deleteVideos this runs on the caller's thread, and the refresh broadcast is sent
     * whatever the DAO did.
     */
    public void deleteVideo(VideoInfo item) {
        videoDao.deleteVideo(item.getVideoId());
        sendRefreshBroadcast();
    }

    public void uncollectVideos(List<VideoInfo> selected) {
        videoDao.unCollectVideos(selected);
    }

    /**
     * 设为当前视频，同时更新 info 中的状态并加入历史
     *
     * @param videoInfo
     */
    public void setCurrentVideo(VideoInfo videoInfo) {
        // Cleared first so only one row is marked current; addToHistory still runs even when
        // setAsCurrent fails.
        clearCurrentVideo();
        boolean ret = videoDao.setAsCurrent(videoInfo);
        if (ret) {
            videoInfo.setCurrent(VideoInfo.CURRENT);
        }
        addToHistory(videoInfo);
    }


    /**
     * 通知刷新视频加载缓存
     */
    private void sendRefreshBroadcast() {
        LogUtil.info("VideoInfoModel", "send refresh broadcast ");
        Intent intent = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * 单纯获取当前壁纸，没有的话，返回 null
     */
    public VideoInfo getMarkedCurrentVideo() {
        return videoDao.getMarkedCurrentVideo();
    }

    public String getCurrentVideoId() {
        VideoInfo videoInfo = getMarkedCurrentVideo();
        // Returns "-1" when no video is marked; cleanupHistoryFiles uses this ID as the one to
        // spare.
        return videoInfo == null ? "-1" : videoInfo.getVideoId();
    }

    /**
     * 根据播放列表的状态，返回播放列表中的第一个视频，没有的话返回 null
     */
    public VideoInfo getFirstPlayableVideo() {
        // With limit 1 the category and default queries read one row; for a collection list all
        // collected rows are read and the first is taken.
        List<VideoInfo> videoInfos = getPlayableVideos(1);
        if (videoInfos == null || videoInfos.size() <= 0) {
            return null;
        }
        return videoInfos.get(0);
    }

    public List<VideoInfo> getHistoryVideos() {
        return videoDao.getHistoryVideos();
    }

    public void addToHistory(VideoInfo videoInfo) {
        // The user's own local videos (community ones excepted) are not added to the history
        if (videoInfo.getLocalCopy() == VideoInfo.LOCAL && !(videoInfo.getCategoryId() == Category.COMMUNITY_VERSION)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        LogUtil.info("VideoInfoModel", "addToHistory currentTime = " + currentTime);
        // The same timestamp goes into the database and, on success, onto the object.
        boolean ret = videoDao.addToHistory(videoInfo, currentTime);

        if (ret) {
            videoInfo.setHistory(VideoInfo.IN_HISTORY);
            videoInfo.setHistoryTime(currentTime);
        }
    }


    public void removeHistoryVideos(List<VideoInfo> selected) {
        videoDao.removeHistoryVideos(selected);
    }

    public void updateVideoIdByLocalPath(VideoInfo info) {
        videoDao.updateVideoIdByLocalPath(info);
    }

    /**
     * Cancels the repository's queued tasks and any task tagged "preload_market_list" in the
     * shared DownloadManager.
     */
    public void refreshPreload() {
        downloadManager.cancelAll();

        DownloadManager.getInstance().cancelByTag("preload_market_list");
    }

    public boolean addFirstShowTime(String videoId, long timeStamp) {
        return videoDao.addFirstShowTime(videoId, timeStamp);
    }

    public boolean addFirstShowTimeForce(String videoId, long timeStamp) {
        return videoDao.addFirstShowTimeForce(videoId, timeStamp);
    }

    /**
     * Progress and outcome callbacks that downloadVideos hands on to VideoRepository.download.
     */
    public interface DownloadListener {
        void onComplete();

        void onProgress(int percent);

        void onError(int errorId);

        void onStateChanged(int state);
    }

    public interface DownloadStateListener {
        void onProgress(int progress);
        void onReady(@NonNull VideoInfo item, @NonNull ApiError error);

        void onCancel();

        void onDownloaded(@NonNull ApiError error);
    }

    /**
     * Shared by the loading methods here; onSuccess always arrives on the main thread through
     * mainHandler.
     */
    public interface CollectedVideosCallback {
        void onSuccess(List<VideoInfo> gotList);

        void onFailure();
    }
}
