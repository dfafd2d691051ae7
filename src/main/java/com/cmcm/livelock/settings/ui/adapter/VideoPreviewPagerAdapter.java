/*
 * ViewPager adapter that gives each page its own muted, paused VideoPlayer, rendered into a
 * TextureView and center-cropped to fill it. Players are kept in players by VideoInfo.getId(), and
 * TextureViews in textureViews by page position; captureFrame reads the latter to grab the current
 * frame and optionally blur it. Videos that the activity reports as needing a download get an
 * empty View instead of a player. destroyItem releases a page's player, and release or
 * releasePlayers tears down all of them.
 */
package com.cmcm.livelock.settings.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.android.player.VideoPlayer;
import com.android.player.VideoRendererBuilder;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.VideoPreviewActivityOld;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.blur.BlurCallback;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.google.android.exoplayer.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * VideoPreview pager adapter
 */
public class VideoPreviewPagerAdapter extends PagerAdapter {

    private VideoPreviewActivityOld activity;
    private List<VideoInfo> videoInfos;
    /**
     * Keyed by VideoInfo.getId(), not by position. release sets it to null, and instantiateItem
     * creates it again if needed.
     */
    private HashMap<Long, VideoPlayer> players;
    /**
     * Filled by instantiateItem with the TextureView of each player page; captureFrame reads it.
     */
    private SparseArray<TextureView> textureViews;

    public VideoPreviewPagerAdapter(VideoPreviewActivityOld activity, @NonNull List<VideoInfo> infos) {
        this.activity = activity;
        this.videoInfos = infos;
        players = new HashMap<Long, VideoPlayer>();
        textureViews = new SparseArray<TextureView>();
    }

    @Override
    public int getCount() {
        return videoInfos == null ? 0 : videoInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * An empty local path is logged to SystemInfoLogger, but building goes on with that path
     * parsed as the Uri.
     */
    private VideoPlayer.RendererBuilder createRendererBuilder(VideoInfo videoInfo){
        String videoLocalPath = videoInfo.getVideoLocalPath();
        if (TextUtils.isEmpty(videoLocalPath)) {
            SystemInfoLogger.writeLog("VideoPreview", "localPath is Null !!! ERROR !!!");
        }
        String userAgent = Util.getUserAgent(App.getInstance(), "livelocker-ExoPlayer");
        Uri uri = Uri.parse(videoLocalPath);
        return new VideoRendererBuilder(App.getInstance(), userAgent,uri,videoInfo);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final VideoInfo videoInfo = videoInfos.get(position);

        final TextureView textureView = new TextureView(activity);
        // A page that needs a download gets an empty placeholder and calls
        // activity.onDownloadDone. A player page calls activity.onDownloadFailed after adding its
        // view.
        if (activity.needsDownload(videoInfo)) {
            activity.onDownloadDone();
            View finalView = new View(activity);
            container.addView(finalView);
            return finalView;
        } else {

            final VideoPlayer player = new VideoPlayer(createRendererBuilder(videoInfo),false);
            // A one-element array lets the anonymous listener create, hold and clear the Surface
            // made for this texture.
            final Surface[] surfaceHolder = new Surface[1];

            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                    // The player gets its Surface only once the texture becomes available after
                    // layout.
                    surfaceHolder[0] = new Surface(surfaceTexture);
                    player.setSurface(surfaceHolder[0]);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Releases the Surface wrapper. Returning true tells the TextureView to
                    // release the SurfaceTexture itself.
                    if (surfaceHolder[0] != null) {
                        surfaceHolder[0].release();
                        surfaceHolder[0] = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });

            player.setPlaybackControlListener(new VideoPlayer.PlaybackControlListener() {
                @Override
                public void onPlayRequested() {

                }

                @Override
                public void onPauseRequested() {
                    // Pause requests stop playback; play requests are ignored.
                    player.setPlayWhenReady(false);
                }
            });

            player.addListener(new VideoPlayer.Listener() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {
                    // Codes 1 to 4 are logged as idle, preparing, buffering and ready. Code 5 adds
                    // no label and calls activity.onPreviewEnd only while playWhenReady is true.
                    String text = "playWhenReady=" + playWhenReady + ", playbackState=";
                    switch (playbackState) {
                        case 3:
                            text += "buffering";
                            break;
                        case 5:
                            if (playWhenReady) {
                                activity.onPreviewEnd();
                            }
                            break;
                        case 1:
                            text += "idle";
                            break;
                        case 2:
                            text += "preparing";
                            break;
                        case 4:
                            text += "ready";
                            break;
                        default:
                            text += "unknown";
                            break;
                    }
                    LogUtil.info("VideoPreview", "onStateChanged: " + text);
                    LogUtil.info("VideoPreview", "buffered: " + player.getBufferedPosition() + ", current: " + player.getCurrentPosition() + ", duration: " + player.getDuration());
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onVideoSizeChanged(int i, int i1, int i2, float v) {
                    // The texture stretches the video to the view, and this scale restores the
                    // video's proportions by cropping around the center. Example: a 1000x1000 view
                    // and a 1920x1080 video give ratios 1.92 and 1.08, maxCrop = max(0.521, 0.926)
                    // = 0.926, and a scale of 1.778 by 1.0, which crops the sides.
                    int viewWidth = textureView.getWidth();
                    int viewHeight = textureView.getHeight();
                    float videoWidth = i * 1.0f / viewWidth;
                    float videoHeight = i1 * 1.0f / viewHeight;
                    float maxCrop = Math.max(1.0f / videoWidth, 1.0f / videoHeight);

                    int pivotPointX = viewWidth / 2;
                    int pivotPointY = viewHeight / 2;
                    Matrix matrix = new Matrix();
                    matrix.setScale(videoWidth * maxCrop, videoHeight * maxCrop,
                            pivotPointX, pivotPointY);
                    textureView.setTransform(matrix);
                }
            });

            // Each player is prepared, moved to the video's start time, paused and muted; it does
            // not start playing here.
            player.prepare();
            player.seekTo(videoInfo.getStartTime());
            player.setPlayWhenReady(false);
            player.setSoundEnabled(false);
            // players is null after release(), so it is created again before the new player is
            // stored.
            if (players == null) {
                players = new HashMap<Long,VideoPlayer>();
            }
            players.put(videoInfo.getId(),player);
            container.addView(textureView);
            activity.onDownloadFailed();
            textureViews.put(position, textureView);
            return textureView;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        long videoId;
        // The video is looked up by position, guarded against a list shorter than that position,
        // and its player is removed by id and released.
        if (players != null && videoInfos != null && position < videoInfos.size()) {
            VideoInfo videoInfo = videoInfos.get(position);
            videoId = videoInfo.getId();
            VideoPlayer player = players.remove(videoId);
            if (player != null) {
                player.release();
            }
        }
    }

    public void captureFrame(int position, boolean isPlay, BlurCallback callback) {
        // A missing TextureView gives the callback null with code 1. If getBitmap returns null,
        // the callback is not called at all.
        if (textureViews == null)
            return;
        TextureView textureView = textureViews.get(position);
        if (textureView == null) {
            if (callback != null)
                callback.onBlurResult(null, 1);
            return;
        }

        Bitmap src = textureView.getBitmap();
        if (src == null)
            return;
        // While playing, the frame is blurred asynchronously before it reaches the callback.
        // Otherwise the raw bitmap is passed with code 0.
        if (isPlay) {
            BlurHelper.blurAsyncDefault(src, callback);
        } else {
            if (callback != null)
                callback.onBlurResult(src, 0);
        }
    }

    public VideoPlayer getPlayer(String videoId) {
        // Matches on the server video id, then looks up the player by the local id. Returns null
        // when no video matches or the matched page has no player.
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.getVideoId().equals(videoId))
                return players.get(videoInfo.getId());
        }
        return null;
    }

    public int indexOfVideo(String videoId) {
        int position = -1;
        VideoInfo videoInfo;
        // Skips null entries and returns -1 when no entry has that video id.
        for (int i = 0; i < videoInfos.size(); i++) {
            videoInfo = videoInfos.get(i);
            if (videoInfo == null)
                continue;
            if (videoId.equals(videoInfo.getVideoId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Releases all players and clears the data.
     */
    public void release() {
        // After the players are released, the list passed to the constructor is itself emptied,
        // since it was stored without copying. videoInfos is then null, so getCount returns 0 for
        // the notify that follows.
        releasePlayers();
        if (players != null) {
            players = null;
        }
        videoInfos.clear();
        videoInfos = null;
        notifyDataSetChanged();
    }

    public void releasePlayers() {
        // Releases every player and then clears the map, which stays non-null.
        if (players == null || players.size() == 0)
            return;
        Iterator<Map.Entry<Long, VideoPlayer>> iterator = players.entrySet().iterator();
        VideoPlayer player;
        while (iterator.hasNext()) {
            player = iterator.next().getValue();
            if (player != null)
                player.release();
        }
        players.clear();
    }
}
