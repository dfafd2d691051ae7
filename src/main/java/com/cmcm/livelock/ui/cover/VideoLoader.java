/*
 * Keeps the lock screen's video playlist, the current index and the current video. The list is
 * rebuilt from VideoInfoModel's asynchronous loadPlayableVideos, and each change is pushed to
 * registered PlaylistListeners with the current index. The current video is persisted through
 * VideoInfoModel.setCurrentVideo, and findCurrentIndex looks it up again by id, so a reload keeps
 * the same video if it is still listed. Manual, removal and timed automatic switches all go
 * through canShowVideo checks or reset the play-end deadline stored in LockerSettings. A bundled
 * asset video with id "0" stands in when a loaded list is empty.
 */
package com.cmcm.livelock.ui.cover;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.report.ScreenInteractReport;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.video.VideoPathLoadHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * 视频播放列表配置
 */
public class VideoLoader {

    /**
     * Fallback entry used when no playable video is known; it is configured once in the static
     * initializer below.
     */
    private static final VideoInfo defaultVideo = new VideoInfo();

    private final List<PlaylistListener> listeners = new ArrayList<>();

    private final LinkedList<VideoInfo> playlist = new LinkedList<>();
    private final LockerSettings config = LockerSettings.getInstance();
    /**
     * Position of currentVideo in playlist. findCurrentIndex rewrites it, and autoSwitch briefly
     * sets it to -1.
     */
    private int currentIndex;
    private VideoInfo currentVideo;

    private final CompositeSubscription timer;

    static {
        defaultVideo.setVideoLocalPath("/android_asset/default_video.mp4");
        defaultVideo.setEncryptedVersion(2);
        defaultVideo.setVideoId("0");
    }

    public VideoLoader()
    {
        // The playlist is seeded synchronously, so getCurrentVideo is non-null before the
        // asynchronous reload below completes.
        playlist.add(pickInitialVideo());
        currentIndex = 0;
        currentVideo = playlist.get(currentIndex);
        reload(null);
        timer = new CompositeSubscription();
    }

    private void updateLivePref()
    {
        LogUtil.info("VideoLoader", "updateLiveVideoPref: " + currentVideo);
        VideoInfoModel.getInstance().setCurrentVideo(currentVideo);
    }

    private VideoInfo pickInitialVideo()
    {
        // Order of preference: the video marked current in the model, then the first playable one,
        // then the bundled default.
        VideoInfo videoInfo = VideoInfoModel.getInstance().getMarkedCurrentVideo();

        if (videoInfo == null)
        {
            videoInfo = VideoInfoModel.getInstance().getFirstPlayableVideo();
            if (videoInfo == null)
            {
                videoInfo = defaultVideo;
            }
        }
        return videoInfo;
    }

    public void reload(ReloadCallback callback)
    {
        // Treated as automatic, so if the current video changes the play-end deadline is reset.
        reloadPlaylist(callback, false);
    }


    /**
     *   reloadPlaylist
     *
     * @param isUserInitiative true manual false auto
     */
    public void reloadPlaylist(final ReloadCallback callback, final boolean isUserInitiative)
    {
        // On success the playlist is replaced and the current video is re-derived from the
        // persisted id. onFailure is empty, so the old list stays and the callback is not called.
        final VideoInfoModel mVideoInfoModel = VideoInfoModel.getInstance();
        mVideoInfoModel.loadPlayableVideos(new VideoInfoModel.CollectedVideosCallback()
        {
            @Override
            public void onSuccess(List<VideoInfo> videoInfos)
            {
                LogUtil.info("VideoLoader", "reloadCache: " + videoInfos);
                playlist.clear();
                playlist.addAll(videoInfos);
                if (playlist.size() == 0)
                {
                    playlist.add(defaultVideo);
                }
                // If the persisted id is not in the new list, findCurrentIndex returns 0 and the
                // first entry becomes current.
                currentIndex = findCurrentIndex();
                VideoInfo validCurrentVideo = playlist.get(currentIndex);
                // The deadline is reset only when the resolved video differs from the previous
                // one; updateDisplayTime itself does nothing for user-initiated reloads.
                if (!isCurrentVideo(validCurrentVideo))
                {
                    LogUtil.info("VideoLoader", "update current displayTime，isUserInitiative: " + isUserInitiative);
                    updateDisplayTime(isUserInitiative);
                }
                currentVideo = validCurrentVideo;
                updateLivePref();
                if (callback != null)
                {
                    callback.onReloaded();
                }
                notifyListeners();
            }

            @Override
            public void onFailure()
            {

            }
        });
    }

    private boolean isCurrentVideo(VideoInfo validCurrentVideo)
    {
        // True only when both are non-null and their getId values compare equal with ==.
        return validCurrentVideo != null && currentVideo != null
                && validCurrentVideo.getId() == currentVideo.getId();
    }

    public String getCurrentVideoUrl()
    {
        return currentVideo.getVideoLocalPath();
    }

    public VideoInfo getCurrentVideo()
    {
        return currentVideo;
    }

    public boolean hasMultipleVideos()
    {
        return playlist.size() > 1;
    }


    public boolean hasUnseenVideo()
    {
        // With one or zero entries this is always false. Otherwise it is true when any entry has
        // state 0.
        if (hasMultipleVideos())
        {
            for (VideoInfo info : playlist)
            {
                if (info.getState() == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }


    private void releaseCurrentVideo()
    {
        // Runs before every switch attempt. It marks the outgoing video expired and pauses model
        // downloads.
        VideoInfoModel.getInstance().markExpired(currentVideo);
        VideoInfoModel.getInstance().pauseDownloads();
    }

    public void removeLocalVideo()
    {
        // Removes the entry at currentIndex. If the list becomes empty it is refilled from
        // pickInitialVideo, so get below never meets an empty list.
        playlist.remove(currentIndex);
        SystemInfoLogger.writeLog("VideoLoader", "rmlocalVideo, playlist size: " + playlist.size());
        if (playlist.size() == 0)
        {
            playlist.add(pickInitialVideo());
        }
        // Wraps an index that has fallen off the end; for example, removing index 2 from a list of
        // 3 leaves size 2, and 2 % 2 = 0 selects the first video.
        currentIndex = currentIndex % playlist.size();
        currentVideo = playlist.get(currentIndex);
        updateDisplayTime(false);
        updateLivePref();
        notifyListeners();
    }

    public boolean switchToNext(boolean isUserInitiative)
    {
        // Wraps to the start; for example, index 4 in a list of 5 gives (4+1) % 5 = 0.
        int index = (currentIndex + 1) % playlist.size();
        return switchTo(isUserInitiative, index);
    }

    public boolean switchTo(boolean isUserInitiative, int index)
    {
        // Only automatic switches are reported here, with action 10 and the outgoing video's id.
        if (!isUserInitiative)
        {
            new ScreenInteractReport()
                    .setVideoId(currentVideo.getVideoId())
                    .setAct((byte) 10)
                    .report(true);
        }

        // This runs before the target is checked, so the current video is marked expired even when
        // the switch fails.
        releaseCurrentVideo();

        // An index past the end falls back to the first entry instead of throwing.
        if (index >= playlist.size())
        {
            StorageCheckUtil.logIfEnabled("VideoLoader", "ERROR POSITION !!! position = " + index + ", PlayList size = " + playlist.size());
            index = 0;
        }
        VideoInfo target = playlist.get(index);
        boolean switched = false;
        // If the target cannot be shown, currentIndex and currentVideo stay unchanged and the
        // method returns false.
        if (VideoPathLoadHelper.canShowVideo(target))
        {
            currentIndex = index;
            // The deadline restarts only when the video id actually changes; switching to the same
            // video keeps the remaining time.
            if (currentVideo != null && !currentVideo.getVideoId().equals(target.getVideoId()))
            {
                updateDisplayTime(false);
            }
            currentVideo = target;
            updateLivePref();
            VideoInfoModel.getInstance().addFirstShowTime(currentVideo.getVideoId(), System.currentTimeMillis());
            config.incrementLiveVideoSwitchNextTime();
            switched = true;
        }
        return switched;
    }

    public void refresh()
    {
        refreshList(null);
    }

    public void refreshList(final RefreshCallback callback)
    {
        // Unlike reloadPlaylist, this replaces the list without touching currentIndex or
        // currentVideo and without persisting anything. A null list is ignored, and a failure
        // reports error code 0.
        final VideoInfoModel mVideoInfoModel = VideoInfoModel.getInstance();

        mVideoInfoModel.loadPlayableVideos(new VideoInfoModel.CollectedVideosCallback()
        {
            @Override
            public void onSuccess(List<VideoInfo> videoInfos)
            {
                LogUtil.info("VideoLoader", "refreshList: " + (callback == null ? "null" : callback));
                if (videoInfos != null)
                {
                    playlist.clear();
                    playlist.addAll(videoInfos);
                    if (playlist.size() == 0)
                    {
                        playlist.add(defaultVideo);
                    }
                    if (callback != null)
                    {
                        callback.onRefreshed();
                    }
                    notifyListeners();
                }
            }

            @Override
            public void onFailure()
            {
                LogUtil.info("VideoLoader", "refreshList: failed");
                if (callback != null)
                {
                    callback.onRefreshFailed(0);
                }
            }
        });
    }

    /**
     * Wall-clock start in milliseconds, set by startTiming; stopTiming assumes startTiming has
     * been called first.
     */
    private long startTime;

    public void startTiming()
    {
        startTime = System.currentTimeMillis();
    }

    public void stopTiming()
    {
        // Despite its name, this value is elapsed milliseconds; for example, 2500 ms passes the
        // 1000 ms check and is reported as stay time 2500.
        int seconds = (int) (System.currentTimeMillis() - startTime);
        if (seconds >= 1000)
        {
            String videoId = currentVideo == null ? "0" : currentVideo.getVideoId();
            new ScreenInteractReport()
                    .setAct((byte) 11)
                    .setVideoId(videoId)
                    .setStayTime(seconds)
                    .report(true);
        } else
        {
            LogUtil.info("VideoLoader", "stay just: " + seconds);
        }
        // Runs after every stop, including stays shorter than one second.
        autoSwitchIfNeeded();
    }

    private void autoSwitchIfNeeded()
    {
        // shouldSkipAutoSwitch always returns false, so only the settings flag and the time window
        // decide.
        if (!shouldSkipAutoSwitch() && config.isAutoSwitchVideo() && isWithinWindow())
        {
            autoSwitch();
        }
    }

    private boolean isWithinWindow()
    {
        long interval = getInterval();
        // True when 60 seconds or less remain before the play-end deadline, including negative
        // values once the deadline has passed; for example, a deadline 30000 ms away qualifies.
        return interval <= 60000L;
    }

    private void autoSwitch()
    {
        int previousIndex = currentIndex;
        // May set currentIndex to -1 so that switchToNext computes (-1+1) % size = 0 and wraps to
        // the first video.
        resetIndexIfNoCache();

        if (!switchToNext(false))
        {
            // switchTo leaves currentIndex unchanged on failure, so without this restore a -1 from
            // resetIndexIfNoCache would persist.
            currentIndex = previousIndex;
        }
    }

    private void resetIndexIfNoCache()
    {
        boolean noCache = !hasUnseenVideo();
        // True at the last entry; with a single entry, index 0 >= 0 also counts.
        boolean lastVideo = currentIndex >= playlist.size() - 1;

        if (noCache && lastVideo)
        {
            StorageCheckUtil.logIfEnabled("VideoLoader", "There is no new cache, so at this time, reset the play index for auto_switch !");
            currentIndex = -1;
        }
    }

    private boolean shouldSkipAutoSwitch()
    {
        return false;
    }

    private long getInterval()
    {
        return config.getCurrentVideoPlayEndTime() - System.currentTimeMillis();
    }


    private void updateDisplayTime(boolean isUserInitiative)
    {
        // User-initiated changes leave the deadline alone. Otherwise, with a configured duration
        // of 300000 ms, the remaining time becomes 300000 and the end time becomes now + 300000.
        if (!isUserInitiative)
        {
            long autoSwitchVideoDuration = config.getAutoSwitchVideoDuration();
            config.setCurrentVideoRemainTime(autoSwitchVideoDuration);
            config.setCurrentVideoPlayEndTime(autoSwitchVideoDuration + System.currentTimeMillis());
        }
    }

    public void addListener(PlaylistListener listener)
    {
        // Duplicate registrations are ignored, so each listener is notified once per change.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    private void notifyListeners()
    {
        // The index is recomputed from the persisted id rather than taken from currentIndex. As a
        // side effect, currentIndex is updated when the id is found.
        int currentIdx = findCurrentIndex();
        dispatchPlaylist(playlist, currentIdx);
    }

    private void dispatchPlaylist(List<VideoInfo> videos, int currentIdx)
    {
        if (!listeners.isEmpty())
        {
            for (PlaylistListener listener : listeners)
            {
                listener.onPlaylistChanged(videos, currentIdx);
            }
        }
    }

    public List<VideoInfo> getPlaylist()
    {
        // Returns the live list, so callers see later reloads and removals through this reference.
        return playlist;
    }

    public int findCurrentIndex()
    {
        // When the id matches no entry, 0 is returned and currentIndex is left as it was.
        String videoId = VideoInfoModel.getInstance().getCurrentVideoId();
        int size = playlist.size();
        for (int i = 0; i < size; i++)
        {
            VideoInfo videoInfo = playlist.get(i);
            if (videoId.equals(videoInfo.getVideoId()))
            {
                currentIndex = i;
                return currentIndex;
            }
        }
        return 0;
    }

    public interface PlaylistListener {
        void onPlaylistChanged(List<VideoInfo> playlist, int currentIndex);
    }

    public interface RefreshCallback {
        void onRefreshed();

        void onRefreshFailed(int errno);
    }

    public interface ReloadCallback {
        void onReloaded();
    }

}
