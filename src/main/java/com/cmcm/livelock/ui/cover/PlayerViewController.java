package com.cmcm.livelock.ui.cover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.android.player.listener.PlayerListener;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.PlaybackCallback;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.bean.VideoPlayer;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.ui.cover.widget.PlayViewPagerAdapter;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.blur.BlurHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover's video player, laid under the message page: a pager with one page per playlist entry
 * (VideoLoader), played through PlayViewPagerAdapter. A left swipe moves on to the next video, a
 * tap pauses or resumes. Playback states go to the container as messages: 1001 play start, 1004
 * playing for 1 s, 1007 paused by the user, 1006 resumed, 1002 play end, 1005 stopped with the
 * cover, 19 keep the screen on, 1009 relayout the sound button.
 */
public class PlayerViewController implements WidgetListener, VideoLoader.PlaylistListener {

    private static final String TAG = "PlayerViewController";
    private static final String ACTION_REFRESH = "com.cmcm.livelock.refresh_videoloader_cache";

    private final Context context;
    private final ViewPager videoPager;
    private final PlayViewPagerAdapter adapter;
    private final VideoLoader videoLoader;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean playing = false;
    private boolean ended = false;
    // The player holds no started media (nothing played yet, or stopped with the cover).
    private boolean stopped = true;
    private boolean shown = false;
    private boolean selectingPage = false;
    private boolean receiverRegistered = false;

    private final Runnable playingTask = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                sendState(1004);
            }
        }
    };

    private final Runnable replayTask = new Runnable() {
        @Override
        public void run() {
            if (shown && ended && !playing) {
                continuePlayer();
                playing = true;
                sendState(1006);
            }
        }
    };

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info(TAG, "refresh playlist");
            videoLoader.reloadPlaylist(null, intent.getBooleanExtra("extra_user_initiative", false));
        }
    };

    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setPlaying(!playing);
        }
    };

    private final PlayViewPagerAdapter.VisibilityListener pageListener = new PlayViewPagerAdapter.VisibilityListener() {
        @Override
        public void onStartUpdate() {
        }

        @Override
        public void onFinishUpdate() {
            // Pages are created during the pager's layout; the current one gets the player then.
            bindCurrentPage();
        }
    };

    private final PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == com.android.player.VideoPlayer.STATE_ENDED && playing) {
                onPlayEnd();
            }
        }

        @Override
        public void onError(Exception e) {
            LogUtil.info(TAG, "player error: " + e);
            if (playing) {
                onPlayEnd();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }
    };

    private final PlaybackCallback playbackCallback = new PlaybackCallback() {
        @Override
        public void onStart() {
            // The duration is known from here on, so the sound button can show.
            sendState(1009);
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onLoadingChanged(boolean loading) {
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (selectingPage) {
                return;
            }
            // A swipe by the user: the loader keeps its current index if the video cannot show.
            stopPlayer();
            if (videoLoader.switchTo(true, position)) {
                adapter.setPlayMode(position);
                bindCurrentPage();
                if (shown) {
                    startPlay(true);
                }
            } else {
                selectPage(videoLoader.findCurrentIndex());
            }
        }
    };

    public PlayerViewController(ViewGroup messagePage) {
        this.context = messagePage.getContext();
        this.videoLoader = new VideoLoader();
        this.adapter = new PlayViewPagerAdapter(new ArrayList<VideoInfo>(videoLoader.getPlaylist()),
                pageClickListener, pageListener);
        adapter.setPlayerListener(playerListener);
        adapter.setPlaybackCallback(playbackCallback);
        adapter.setSoundEnabled(!LockerSettings.getInstance().isVolumeMute());
        adapter.setPlayMode(videoLoader.findCurrentIndex());

        videoPager = new ViewPager(context) {
            @Override
            public boolean canScrollHorizontally(int direction) {
                // A right swipe is left to the unlock pager.
                return direction > 0 && super.canScrollHorizontally(direction);
            }
        };
        videoPager.setAdapter(adapter);
        videoPager.addOnPageChangeListener(pageChangeListener);
        // Index 0: the video lies under every other view of the message page.
        messagePage.addView(videoPager, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectPage(videoLoader.findCurrentIndex());
        videoLoader.addListener(this);
    }

    private void sendState(int state) {
        CoverManager.getInstance().sendMessage(state);
    }

    private void selectPage(int position) {
        selectingPage = true;
        adapter.setPlayMode(position);
        videoPager.setCurrentItem(position, false);
        selectingPage = false;
        bindCurrentPage();
    }

    /**
     * Hands the page view of the current position (its CoverPlayerView, kept under R.id.v) to the
     * adapter. Does nothing while that page is not created yet.
     */
    private void bindCurrentPage() {
        int position = videoPager.getCurrentItem();
        for (int i = 0; i < videoPager.getChildCount(); i++) {
            View child = videoPager.getChildAt(i);
            Object holder = child.getTag(R.id.v);
            if (Integer.valueOf(position).equals(child.getTag()) && holder instanceof VideoPlayer) {
                adapter.bindPlayer((VideoPlayer) holder);
                return;
            }
        }
    }

    private void stopPlayer() {
        handler.removeCallbacks(playingTask);
        handler.removeCallbacks(replayTask);
        adapter.hideControls();
        playing = false;
        ended = false;
        stopped = true;
    }

    /**
     * Plays the current page's video from its start: loads it when it is not the player's media
     * yet, else seeks to 0, and starts a stopped player.
     */
    private void restartPlayer() {
        adapter.setPlayMode(videoPager.getCurrentItem());
        bindCurrentPage();
        adapter.playCurrent();
        adapter.forcePlay();
        ended = false;
        stopped = false;
    }

    private void continuePlayer() {
        if (ended || stopped) {
            restartPlayer();
        } else {
            adapter.forcePlay();
        }
    }

    private void onPlayEnd() {
        handler.removeCallbacks(playingTask);
        playing = false;
        ended = true;
        sendState(1002);
        // Played again after the container has handled the end (the screen may then time out).
        if (shown && LockerSettings.getInstance().isPlayRecursive()) {
            handler.post(replayTask);
        }
    }

    @Override
    public void onPlaylistChanged(List<VideoInfo> playlist, int currentIndex) {
        VideoInfo before = adapter.getVideoInfo(videoPager.getCurrentItem());
        adapter.setVideos(new ArrayList<VideoInfo>(playlist));
        selectPage(currentIndex);
        VideoInfo after = adapter.getVideoInfo(currentIndex);
        // A new current video replaces the one on screen.
        if (after != null && (before == null || !TextUtils.equals(after.getVideoId(), before.getVideoId()))) {
            boolean wasPlaying = playing;
            stopPlayer();
            adapter.setPlayMode(currentIndex);
            bindCurrentPage();
            if (shown && wasPlaying) {
                startPlay(true);
            }
        }
    }

    /**
     * Called when the cover activity goes away: playback stops and the playlist no longer follows
     * refresh broadcasts.
     */
    public void refresh() {
        stopPlayer();
        if (receiverRegistered) {
            receiverRegistered = false;
            context.getApplicationContext().unregisterReceiver(refreshReceiver);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Pauses (false) or resumes (true) the current video where it stands.
     */
    public void setPlaying(boolean play) {
        if (play == playing) {
            return;
        }
        if (play) {
            continuePlayer();
            playing = true;
            sendState(1006);
            sendState(19);
        } else {
            handler.removeCallbacks(playingTask);
            adapter.forcePause();
            playing = false;
            sendState(1007);
        }
    }

    /**
     * Plays the current video from its start. Without force, a video that does not play by itself
     * (isAutoPlay false) is left for the user to start.
     */
    public void startPlay(boolean force) {
        if (playing || (!force && !isAutoPlay())) {
            return;
        }
        restartPlayer();
        playing = true;
        sendState(1001);
        sendState(19);
        handler.removeCallbacks(playingTask);
        handler.postDelayed(playingTask, 1000);
    }

    /**
     * Continues a paused video, or plays an ended one again from its start.
     */
    public void resumePlay(boolean force) {
        if (playing || (!force && !isAutoPlay())) {
            return;
        }
        continuePlayer();
        playing = true;
        sendState(1006);
        sendState(19);
    }

    /**
     * A video whose encrypted version is 0 does not start by itself (the adapter's rule).
     */
    public boolean isAutoPlay() {
        VideoInfo info = adapter.getVideoInfo(videoPager.getCurrentItem());
        return info != null && info.getEncryptedVersion() != 0;
    }

    public void setMute(boolean mute) {
        adapter.setSoundEnabled(!mute);
    }

    /**
     * Sound can be switched once the player knows the current media, i.e. its duration.
     */
    public boolean isSoundAvailable() {
        return getDuration() > 0;
    }

    /**
     * Without a duration there is no progress to show.
     */
    public boolean shouldHideProgress() {
        return getDuration() <= 0;
    }

    public long getDuration() {
        return adapter.getDuration();
    }

    public long getCurrentPosition() {
        return adapter.getCurrentPosition();
    }

    /**
     * The picture now on screen, blurred when asked (a new, smaller bitmap). Null while no frame
     * is drawn.
     */
    public Bitmap getFrameBitmap(boolean blur) {
        View view = adapter.getVideoView();
        if (!(view instanceof TextureView) || !((TextureView) view).isAvailable()) {
            return null;
        }
        Bitmap frame = ((TextureView) view).getBitmap();
        if (frame == null || !blur) {
            return frame;
        }
        Bitmap blurred = BlurHelper.blurDefault(frame);
        if (blurred == null) {
            return frame;
        }
        if (blurred != frame) {
            frame.recycle();
        }
        return blurred;
    }

    /**
     * The long-click guide was tapped: play the video (again) when asked.
     */
    public void handleGuideClick(boolean play) {
        if (play) {
            resumePlay(true);
        }
    }

    @Override
    public void onIntentReceived(Intent intent) {
        if (!receiverRegistered) {
            receiverRegistered = true;
            context.getApplicationContext().registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
        }
    }

    @Override
    public void onShown() {
        shown = true;
        videoLoader.startTiming();
        // An automatic switch while hidden (VideoLoader.stopTiming) changes the current video.
        int current = videoLoader.findCurrentIndex();
        if (current != videoPager.getCurrentItem()) {
            stopPlayer();
            selectPage(current);
        }
        startPlay(false);
    }

    @Override
    public void onHidden() {
        shown = false;
        // The force-show set by the message layer lasts for one showing of the cover.
        CoverViewContainer.setForceShow(false);
        if (playing) {
            handler.removeCallbacks(playingTask);
            adapter.pausePlayer();
            playing = false;
            stopped = true;
            sendState(1005);
        }
        videoLoader.stopTiming();
    }

    @Override
    public void onIndexSelected(int index) {
        stopPlayer();
    }
}
