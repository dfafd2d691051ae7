/*
 * Backs a RecyclerView list of video items with one shared VideoEngine, which plays the row at the
 * field position and draws into that row's TextureView. onBindViewHolder records the holder for
 * that row. When the row's texture surface becomes available while the adapter is resumed,
 * playback starts through playCurrent. The host forwards its lifecycle through onResume, onPause,
 * onFocus and release, and the PlayState value decides which of these calls resume or stop
 * playback. Every row whose community info is present also gets like, comment and share actions,
 * every row can open a preview, and refreshCommunityInfo repaints the row last opened from the
 * list.
 */
package com.cmcm.livelock.e.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.extra.h;
import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.MediaVideoPlayer;
import com.cmcm.livelock.bean.PlaybackCallback;
import com.cmcm.livelock.bean.PlayerController;
import com.cmcm.livelock.bean.VideoEngine;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.bean.VideoPlayer;
import com.cmcm.livelock.holder.VideoThumbnail;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.video.VideoPathLoadHelper;
import com.cmcm.livelock.report.DiscoverPageReport;
import com.cmcm.livelock.report.ShareFlowReport;
import com.cmcm.livelock.report.VideoPlayReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.CommentActivity;
import com.cmcm.livelock.settings.ui.activity.VideoPreviewActivity2;
import com.cmcm.livelock.ui.video.VideoViewHolder;
import com.cmcm.livelock.ui.widget.ClipedImageView;
import com.cmcm.livelock.ui.widget.listView.ListEventListener;
import com.cmcm.livelock.ui.widget.listView.ListScrollListener;
import com.cmcm.livelock.ui.widget.listView.adapter.BaseListAdapter;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StringUtils;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.VectorDrawableUtil;
import com.cmcm.livelock.util.blur.BlurCallback;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.cmcm.livelock.util.blur.EmptyBlurCallback;

import de.greenrobot.event.EventBus;

public class VideoMarketAdapter extends BaseListAdapter implements
        PlayerController {
    /**
     * Names are used as they stand. The first bind moves INIT to INITED, playCurrent sets PALY,
     * pausePlay sets PAUSE, and stopPlayer sets NOMAL.
     */
    private enum PlayState {
        NOMAL, PALY, PAUSE, INIT, INITED
    }

    /**
     * The active row index, also returned by getState and overwritten by setPlayMode. URL lookups
     * and reports read it, and playCurrent and the loading callback check its range through
     * isPositionInvalid first.
     */
    private int position = 0;
    /**
     * Set by onResume and onFocus and cleared by onPause; a surface that becomes available starts
     * playback only while this is true.
     */
    private boolean resumed = false;

    private VideoEngine player = new MediaVideoPlayer();
    private VideoPlayer currentHolder;
    private PlayState playState = PlayState.INIT;
    /**
     * Wraps the active row's SurfaceTexture. It is released and replaced when that texture becomes
     * available again, and released and nulled when the texture is destroyed.
     */
    private Surface surface;
    /**
     * Holders keyed by adapter position, filled only for rows whose community info existed at bind
     * time; refreshCommunityInfo looks rows up here.
     */
    private final SparseArray<BaseViewHolder> holders;
    private Drawable likedIcon;
    private Drawable unlikedIcon;
    /**
     * Static, so every adapter instance shares it and it outlives this one; -100 marks that no row
     * has been opened yet.
     */
    private static int lastPlayPosition = -100;

    public VideoMarketAdapter(Context context) {
        super(context, R.layout.bu);
        player.setCallback(new PlaybackCallback() {
            @Override
            public void onStart() {
                reportState((byte) 1);
            }

            @Override
            public void onVisibilityChanged(boolean visible) {

            }

            @Override
            public void onError(Exception e) {

            }

            // On a loading change, code 2 is reported for the active video. If the active row's
            // URL now differs from the engine's data source, the new URL is prepared. Otherwise
            // the same source is seeked to 0 and code 1 is reported.
            @Override
            public void onLoadingChanged(boolean play) {
                if (isPositionInvalid()) {
                    return;
                }
                reportState((byte) 2);
                if (hasUrlChanged()) {
                    playCurrent(false);
                } else {
                    player.seekTo(0);
                    reportState((byte) 1);

                }
            }
        });
        holders = new SparseArray<>();
        // The icons are loaded once and reused for every row and by refreshCommunityInfo.
        likedIcon = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.e0);
        unlikedIcon = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.dz);
    }

    /**
     * Playback resumes only from PAUSE, INITED or NOMAL, and playCurrent(true) also requests a
     * rebind of the active row. From INIT nothing plays here, but because resumed is now true, the
     * next available surface of the active row starts playback.
     */
    public void onResume() {
        resumed = true;
        if (isState(playState, PlayState.PAUSE)
                || isState(playState, PlayState.INITED)
                || isState(playState, PlayState.NOMAL)) {
            LogUtil.info("video_item_state", "on onResumePlay : " + this);
            playCurrent(true);
        }
    }

    /**
     * Clearing resumed keeps a surface that appears later from starting playback. Pausing happens
     * only from PALY or INIT, and pausePlay does nothing until a holder has been bound.
     */
    public void onPause() {
        resumed = false;
        if (isState(playState, PlayState.PALY)
                || isState(playState, PlayState.INIT)) {
            LogUtil.info("video_item_state", "on pause stop play :" + this);
            pausePlay();
        }
    }

    /**
     * hideControls runs first, so the active row is rebound and the engine stopped, with state
     * NOMAL, before the engine is released. Emptying holders leaves refreshCommunityInfo nothing
     * to repaint.
     */
    public void release() {
        if (player != null) {
            LogUtil.info("video_item_state", "release player:" + this);
            hideControls();
            player.release();
        }

        if (holders != null) {
            holders.clear();
        }
    }

    /**
     * Null on either side gives false instead of a NullPointerException.
     */
    private static boolean isState(PlayState current, PlayState state) {
        return current != null && state != null && current.equals(state);
    }

    /**
     * This sets resumed without starting anything. Playback starts on the active row's next
     * available surface or on a later onResume.
     */
    public void onFocus() {
        resumed = true;
        LogUtil.info("video_item_state", "get foucus:" + this);
    }

    // 视频播放状态上报
    private void reportState(byte state) {
        // The first byte is a fixed code for this list and the second is the playback state code.
        // The video id comes from the item at position, so position must be in range here, and the
        // engine time is cast from long to int.
        VideoPlayReport.report((byte) 2, state,
                ((VideoInfo) getItem(position)).getVideoId(), player != null ? (int) player.getCurrentPosition() : 0);
    }

    private boolean isPositionInvalid() {
        // getItemCount is the upper bound, so in an empty list every position is invalid.
        return position < 0 || position >= getItemCount();
    }

    private boolean hasUrlChanged() {
        String newUrl = getCurrentUrl();
        // A null URL counts as unchanged, so the loading callback seeks the existing source back
        // to 0 instead of preparing a null path.
        return newUrl != null && !newUrl.equals(player.getDataSource());
    }

    /**
     * Scroll events are ignored by this adapter.
     */
    @Override
    public void setScrollListener(ListScrollListener listScrollListener) {

    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        // The cast requires every holder to implement VideoPlayer; createHolder supplies a
        // VideoViewHolder.
        final VideoPlayer videoPlayer = (VideoPlayer) viewHolder;
        viewHolder.getView(R.id.j8).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The play time is read before pausePlay stops the engine and is passed on
                        // to the preview together with the tapped item.
                        final long playPos = player == null ? 0 : player
                                .getCurrentPosition();
                        pausePlay();
                        DiscoverPageReport.report(
                                (byte) 2,
                                0,
                                ((VideoInfo) getItem(position)).getVideoId());
                        saveLastPosition(position);
                        openPreview(videoPlayer, position, playPos);
                    }
                });

        // 初始化时，首次进入播放
        if (isState(playState, PlayState.INIT)) {
            // The first row bound while in INIT becomes the active row, for example row 0 when the
            // list opens at the top. Later binds leave position unchanged.
            this.position = position;
            setState(PlayState.INITED);
        }

        // A rebind of the active row refreshes currentHolder. playCurrent attaches the engine to
        // it, and pausePlay requires it to be non-null.
        if (this.position == position) {
            currentHolder = videoPlayer;
        }

        final TextureView textureView = (TextureView) viewHolder
                .getView(R.id.iw);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(
                    SurfaceTexture surfaceTexture, int i, int i1) {
                LogUtil.info("texture", "is available position:" + position
                        + " view:" + textureView);
                // Only the active row's texture feeds the shared engine; textures of other rows
                // are ignored here.
                if (VideoMarketAdapter.this.position == position) {
                    // Each available texture gets a new Surface, so the previous one is released
                    // first.
                    if (surface != null) {
                        surface.release();
                    }
                    surface = new Surface(surfaceTexture);
                    // After the new surface is set, prepare runs only if the state is not PALY and
                    // the host is resumed. A texture recreated during playback just receives the
                    // new surface.
                    player.setSurface(surface);
                    // 初始化时，首次进入播放
                    if (!isState(playState, PlayState.PALY)
                            && resumed) {
                        LogUtil.info("video_item_state",
                                "first show and play  position:" + position
                                        + " object:" + VideoMarketAdapter.this);
                        playCurrent(false);
                    }

                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(
                    SurfaceTexture surfaceTexture, int i, int i1) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(
                    SurfaceTexture surfaceTexture) {
                // For the active row, the Surface is released and the engine paused so it no
                // longer targets a texture that is being destroyed.
                if (position == VideoMarketAdapter.this.position) {
                    LogUtil.info("texture",
                            "is surface texture disdroyed:" + position
                                    + " view:" + textureView);
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    pausePlay();
                }
                // Returning true lets the TextureView release the SurfaceTexture itself, for the
                // active row and every other row.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(
                    SurfaceTexture surfaceTexture) {
            }
        });

        final VideoInfo info = ((VideoInfo) getItem(position));
        final ClipedImageView coverView = (ClipedImageView) viewHolder
                .getView(R.id.iy);
        bindCover(coverView, info);
        // Each row's own VideoPlayer is given the item's truncate value through seekTo. Rows other
        // than the active one also call start on it.
        videoPlayer.seekTo(info.getTruncate());
        if (this.position != position) {
            videoPlayer.start();
        }

        //视频点赞数
        final CommunityExtraInfo extraInfo = CommunityExtraInfoManager
                .getInstance().getExtraInfo2(info.getVideoId());

        // Rows without community info get no like, comment or share handlers and are not put into
        // holders, so refreshCommunityInfo cannot update them.
        if (extraInfo != null) {
            final TextView countView = (TextView) viewHolder
                    .getView(R.id.j5);
            countView.setText(StringUtils.formatCount(extraInfo.getLikes()));

            final ImageView likeIcon = (ImageView) viewHolder
                    .getView(R.id.j6);
            // Only a local like flag of exactly 1 counts as liked; any other value shows the
            // unliked icon.
            boolean liked = extraInfo.getLocalLike() == 1;

            viewHolder.getView(R.id.j_)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            likeVideo(extraInfo, info.getVideoId(), countView, likeIcon);
                        }
                    });
            if (liked) {
                likeIcon.setImageDrawable(likedIcon);
            } else {
                likeIcon.setImageDrawable(unlikedIcon);
            }

            viewHolder.getView(R.id.ja).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DiscoverPageReport.report((byte) 20,
                                    0, info.getVideoId());
                            CommentActivity.loadBlurAndStart(context,
                                    info.getVideoId(), 1,
                                    info.getVideoFrameUrl());// 到评论页
                            // Recording the row lets a later refreshCommunityInfo call repaint its
                            // counts.
                            saveLastPosition(position);
                        }
                    });
            final TextView commentCount = (TextView) viewHolder.getView(R.id.j4);
            commentCount.setText(StringUtils.formatCount(extraInfo.getComments()));
            viewHolder.getView(R.id.jb).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sharing reuses the cover already shown in the row when it is a
                            // BitmapDrawable. Otherwise loadBlurredCover is given the item's frame
                            // URL and the screen size.
                            Drawable drawable = coverView.getDrawable();
                            Bitmap bitmap = null;
                            if (drawable instanceof BitmapDrawable) {
                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                            }

                            BlurCallback callback = new EmptyBlurCallback() {
                                @Override
                                public void onBlurResult(Bitmap blur, int index) {
                                    // A non-null blur is posted on the default EventBus as a
                                    // VideoThumbnail carrying the item; a null result is only
                                    // logged.
                                    if (blur != null) {
                                        ShareFlowReport.report((byte) 2);

                                        EventBus.getDefault().post(new VideoThumbnail(info, blur));
                                    } else {
                                        SystemInfoLogger.writeLog("VideoMarketAdapter",
                                                "ERROR : Share Blur is Null !");
                                    }
                                }
                            };

                            if (bitmap == null) {
                                loadBlurredCover(info, callback);
                            } else {
                                BlurHelper.blurAsyncDefault(bitmap, callback);
                            }
                        }
                    });

            holders.put(position, viewHolder);
        }
    }

    private void bindCover(ClipedImageView coverView, VideoInfo info) {
        // A local file gets a 1080x1920 cover size, and a remote one is 480 wide and
        // VideoPathLoadHelper.maxSize high.
        if (VideoPathLoadHelper.hasLocalFile(info)) {
            coverView.setScaledWidth(1080);
            coverView.setScaledHeight(1920);
        } else {
            coverView.setScaledWidth(480);
            coverView.setScaledHeight(VideoPathLoadHelper.maxSize);
        }
        // The cover's position type uses the same truncate value that the row's player is given.
        coverView.setPositionType(info.getTruncate());
        coverView.setImageUrl(info.getVideoFrameUrl());
    }

    private void loadBlurredCover(VideoInfo info, final BlurCallback callback) {
        // A null info, like the error path, ends with onBlurResult(null, 1), which the share
        // callback only logs.
        if (info != null) {
            App context = App.getInstance();
            h.a(context)
                    .a(info.getVideoFrameUrl(),
                            ActivityLauncher.getScreenWidth(context),
                            ActivityLauncher.getScreenHeight(context),
                            ImageView.ScaleType.CENTER, new h.a_2() {
                                // A received bitmap is blurred with the default settings and
                                // delivered to the same callback.
                                @Override
                                public void a(Bitmap bitmap) {
                                    BlurHelper.blurAsyncDefault(bitmap,
                                            callback);
                                }

                                @Override
                                public void a(Throwable error) {
                                    if (callback != null) {
                                        callback.onBlurResult(null, 1);
                                    }
                                }
                            });
        } else if (callback != null) {
            callback.onBlurResult(null, 1);
        }
    }

    private void likeVideo(CommunityExtraInfo extraInfo, String videoId, TextView likeCountView,
                           ImageView typeView) {
        // A like is counted once, so missing info or a flag already at 1 returns early and
        // repeated taps do nothing.
        if (extraInfo == null || extraInfo.getLocalLike() == 1) {
            return;
        }

        // The stored info is updated before sendLike, and the screen changes at once, for example
        // 41 becomes 42. refreshCommunityInfo then reads the new values.
        int likeCount = extraInfo.getLikes();
        extraInfo.setLocalLike(1);
        extraInfo.setLikes(likeCount + 1);
        likeCountView.setText(StringUtils.formatCount(likeCount + 1));
        typeView.setImageDrawable(likedIcon);
        CommunityExtraInfoManager.getInstance().sendLike(extraInfo, null);
        DiscoverPageReport.report((byte) 23,
                0, videoId);
    }

    //打开视频预览页
    private void openPreview(VideoPlayer videoPlayer, int position,
                             long playPos) {
        // The preview starts from the tapped item with the captured play time; the values 2 and 6
        // are passed as they stand.
        VideoInfo info = (VideoInfo) getItem(position);
        VideoPreviewActivity2.startAtPosition(context,
                2, 6, info, playPos);
    }

    /**
     * This restarts the active row through playCurrent(true), which requests a rebind and prepares
     * its URL again.
     */
    @Override
    public void unbindPlayer() {
        playCurrent(true);
    }

    private String getCurrentUrl() {
        // May return null, in which case playCurrent does nothing.
        return VideoPathLoadHelper.getPlayPath((VideoInfo) getItem(position));
    }

    private void setState(PlayState state) {
        playState = state;
    }

    /**
     * The argument is stored as the active row index, and nothing else changes until the next play
     * call.
     */
    @Override
    public void setPlayMode(int playMode) {
        position = playMode;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void setEventListener(ListEventListener listEventListener) {

    }

    /**
     * Requests a rebind of the active row and stops the engine, leaving NOMAL so that showControls
     * or onResume can start it again.
     */
    @Override
    public void hideControls() {
        LogUtil.info("VideoMarketAdapter", "stop play position:" + position);
        notifyItemChanged(position);
        stopPlayer();
    }

    public void pausePlay() {
        // Without a bound holder nothing happens and the state stays as it was, for example INIT
        // before the first bind.
        if (player != null && currentHolder != null) {
            setState(PlayState.PAUSE);
            //切换Pause Mode
            player.stop();
        }
    }

    /**
     * Returns the active row index, not the PlayState.
     */
    @Override
    public int getState() {
        return position;
    }

    /**
     * Replaces the holder that the next playCurrent attaches the engine to; position stays
     * unchanged.
     */
    @Override
    public void bindPlayer(VideoPlayer videoPlayer) {
        this.currentHolder = videoPlayer;
    }

    /**
     * Playback restarts only from NOMAL or PAUSE; in PALY, INIT or INITED nothing happens.
     */
    @Override
    public void showControls() {
        if (isState(playState, PlayState.NOMAL)
                || isState(playState, PlayState.PAUSE)) {
            unbindPlayer();
        }
    }

    private void playCurrent(boolean seekToZero) {
        // An out-of-range position, or a null URL below, leaves both the state and the engine
        // untouched.
        if (isPositionInvalid()) {
            return;
        }

        LogUtil.info("VideoMarketAdapter", "playing position:" + position);
        String url = getCurrentUrl();
        if (url != null) {
            // PALY is set before prepare, so a surface arriving meanwhile does not trigger a
            // second playCurrent from the texture callback.
            setState(PlayState.PALY);
            if (seekToZero) {
                // This only requests a rebind of the active row; the attach below uses the holder
                // recorded so far.
                notifyItemChanged(position);
            }
            player.attachView(currentHolder);
            player.setDataSource(url);
            player.prepare();
        }
    }

    private void stopPlayer() {
        // Unlike pausePlay, this stops the engine whether or not a holder is bound, and it marks
        // the state NOMAL.
        if (player != null) {
            setState(PlayState.NOMAL);
            player.stop();
        }
    }

    private void saveLastPosition(int position) {
        // This writes the shared static, so refreshCommunityInfo in any instance sees the last row
        // opened from any instance.
        lastPlayPosition = position;
    }

    public void refreshCommunityInfo() {
        // -100 is the unset marker, and an index at or beyond the item count is skipped as well.
        if (lastPlayPosition == -100 || lastPlayPosition >= items.size()) {
            return;
        }
        //已经看到第几个视频
        BaseViewHolder holder = holders.get(lastPlayPosition);
        // Rows missing from holders, such as those bound without community info or cleared by
        // release, are skipped.
        if (holder == null) {
            return;
        }
        final VideoInfo info = ((VideoInfo) getItem(lastPlayPosition));
        final CommunityExtraInfo extraInfo = CommunityExtraInfoManager
                .getInstance().getExtraInfo2(info.getVideoId());
        if (extraInfo == null) {
            return;
        }

        //设置数目和状态，类似于onBindViewHolder方法中
        //点赞数目

        final TextView countView = (TextView) holder.getView(R.id.j5);
        // Repeats the bind-time count and icon updates directly on the held views, then also
        // requests a rebind of the row.
        countView.setText(StringUtils.formatCount(extraInfo.getLikes()));
        //点赞状态
        final ImageView likeIcon = (ImageView) holder.getView(R.id.j6);
        boolean liked = extraInfo.getLocalLike() == 1;
        if (liked) {
            likeIcon.setImageDrawable(likedIcon);
        } else {
            likeIcon.setImageDrawable(unlikedIcon);
        }
        //评论数目
        final TextView commentCount = (TextView) holder.getView(R.id.j4);
        commentCount.setText(StringUtils.formatCount(extraInfo.getComments()));

        // The rebind runs onBindViewHolder for that row again, which reattaches its click handlers
        // with the current community info.
        notifyItemChanged(lastPlayPosition);
    }
}
