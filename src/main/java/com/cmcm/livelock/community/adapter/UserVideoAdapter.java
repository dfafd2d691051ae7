/*
 * A list adapter for user videos that owns one video player and plays at most one item at a time,
 * tracked by playPosition, currentHolder and playState. onBindViewHolder fills each row from its
 * VideoInfo and a per-position cache of CommunityExtraInfo, and attaches a TextureView listener.
 * When the row at playPosition gets its texture, that surface goes to the player, and playback
 * starts if the adapter has focus. resume, pause, gainFocus and the PlayerController callbacks
 * move playState, and play picks a local file or a download URL for the current position.
 */
package com.cmcm.livelock.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.MediaVideoPlayer;
import com.cmcm.livelock.bean.PlaybackCallback;
import com.cmcm.livelock.bean.PlayerController;
import com.cmcm.livelock.bean.VideoEngine;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.bean.VideoPlayer;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.holder.VideoThumbnail;
import com.cmcm.livelock.report.DiscoverPageReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.CommentActivity;
import com.cmcm.livelock.settings.ui.activity.VideoPreviewActivity2;
import com.cmcm.livelock.ui.video.VideoViewHolder;
import com.cmcm.livelock.ui.widget.CircleVolleyImageView;
import com.cmcm.livelock.ui.widget.listView.ListEventListener;
import com.cmcm.livelock.ui.widget.listView.ListScrollListener;
import com.cmcm.livelock.ui.widget.listView.adapter.BaseListAdapter;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.DateUtil;
import com.cmcm.livelock.util.DateUtil.TimeAgo;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.VectorDrawableUtil;
import com.cmcm.livelock.util.blur.BlurCallback;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.cmcm.livelock.util.blur.EmptyBlurCallback;

import java.io.File;
import java.util.List;

public class UserVideoAdapter extends BaseListAdapter implements PlayerController {

    /**
     * Index of the item that owns the player; resetPlayer sets it to -1, which makes isOutOfRange
     * block play until setPlayMode gives a new index.
     */
    private int playPosition = 0;
    private VideoPlayer currentHolder;
    private Context context;
    private VideoEngine player;
    private PlayState playState;
    /**
     * The single Surface that wraps the playing row's texture; it is released and replaced each
     * time a new texture arrives for playPosition.
     */
    private Surface surface;
    /**
     * Set by gainFocus and cleared by pause; a texture that becomes available starts playback only
     * while this is true.
     */
    private boolean focused = false;
    private final Handler mainHandler;
    /**
     * Extra info keyed by adapter position, filled lazily while binding and emptied in setItems.
     */
    private SparseArray<CommunityExtraInfo> extraInfos;
    private Drawable defaultAvatar;
    private Drawable likeDrawable;
    private Drawable unlikeDrawable;
    private Drawable commentDrawable;
    private Drawable shareDrawable;
    private final String countSuffix;
    private final String fallbackText;

    /**
     * 用户视频适配器入口
     *
     * @param context 上下文对象
     */
    public UserVideoAdapter(Context context) {
        super(context, R.layout.bs);
        this.context = context;
        player = new MediaVideoPlayer(false);
        playState = PlayState.INIT;
        mainHandler = new Handler(Looper.getMainLooper());
        player.setCallback(new PlaybackCallback() {

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Runs on every loading change, whatever the flag value. If the position is in
                // range, an unchanged URL is rewound to 0, and a changed URL is played again
                // without refreshing the row.
                if (!isOutOfRange()) {
                    if (!hasUrlChanged()) {
                        player.seekTo(0);
                    } else {
                        play(false);
                    }
                }
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(Exception error) {
            }
        });
        extraInfos = new SparseArray<CommunityExtraInfo>();
        // These drawables and strings are loaded once here and shared by all rows.
        defaultAvatar = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.dc);
        likeDrawable = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.e0);
        unlikeDrawable = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.dz);

        commentDrawable = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.dj);
        shareDrawable = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.dk);
        countSuffix = App.getInstance().getString(R.string.aq);
        fallbackText = App.getInstance().getString(R.string.cu);
    }

    public void resume() {
        // Only PAUSE or INITED can resume; play(true) also refreshes the row at playPosition.
        if (statesEqual(playState, PlayState.PAUSE)||statesEqual(playState,PlayState.INITED)) {
        	 LogUtil.info("video_item_state", "on onResumePlay : "+this);
            play(true);
        }
    }

    public void pause() {
        // Focus is dropped even when nothing is playing, so a texture that appears later does not
        // start playback on its own.
        focused = false;
        // INIT is included so that pausing before any row is bound still moves the state to PAUSE,
        // which resume then accepts.
        if (statesEqual(playState, PlayState.PALY) || statesEqual(playState, PlayState.INIT)) {
            LogUtil.info("video_item_state", "on pause stop play :"+this);
            stopPlayer();
        }
    }

    public void release() {
        if (player != null) {
        	LogUtil.info("video_item_state", "release player:"+this);
            // hideControls refreshes the row and sets playPosition to -1 before the player is
            // released.
            hideControls();
            player.release();
        }
    }

    private static boolean statesEqual(PlayState s1, PlayState s2) {
        // A null on either side makes the states unequal.
        return (s1 != null && s2 != null && s1.equals(s2));
    }

    public void gainFocus() {
        focused = true;
        LogUtil.info("video_item_state", "get foucus:"+this);
    }

    private boolean isOutOfRange() {
        // With 3 items, only positions 0 to 2 can play; -1 after resetPlayer and 3 are both out of
        // range.
        return playPosition < 0 || playPosition >= getItemCount();
    }

    private boolean hasUrlChanged() {
        String url = getPlayableUrl();
        // True only when a playable URL exists and differs from the player's current source; a
        // null URL counts as unchanged.
        return (url != null) && (!url.equals(player.getDataSource()));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder1, final int position) {
        // Holders must be VideoViewHolders (see createHolder), or this cast throws.
        final VideoViewHolder holder = (VideoViewHolder) holder1;
        holder.getClickView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stopping first leaves the state at PAUSE, so resume can restart this item when
                // the adapter comes back.
                stopPlayer();
                DiscoverPageReport.report((byte) 2, 0, ((VideoInfo) getItem(position)).getVideoId());
                openPreview(holder, position);
            }
        });
        // Only the first row bound while in INIT claims the player; later binds leave playPosition
        // and currentHolder alone.
        if (statesEqual(playState, PlayState.INIT)) {
            playPosition = position;
            currentHolder = holder;
            setPlayState(PlayState.INITED);
        }
        final TextureView textureView = (TextureView) holder1.getView(R.id.iw);
        // The listener is replaced on each bind, so a recycled TextureView reports only for the
        // position it shows now.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtil.info("texture", "is available position:" + position + " view:" + textureView);
                // Textures of other rows are ignored; only the row at playPosition feeds the
                // player.
                if (playPosition == position) {
                    // The previous Surface is released before the new texture is wrapped.
                    if (UserVideoAdapter.this.surface != null) {
                        UserVideoAdapter.this.surface.release();
                    }
                    UserVideoAdapter.this.surface = new Surface(surface);
                    player.setSurface(UserVideoAdapter.this.surface);
                    // Playback starts only if the state is not PALY and the adapter has focus, and
                    // it uses play(false), so the row is not refreshed.
                    if (!statesEqual(playState, PlayState.PALY) && focused) {
                        LogUtil.info("video_item_state","first show and play  position:"+position+" object:"+UserVideoAdapter.this);
                        play(false);
                    }
                }

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtil.info("texture", "is surface texture disdroyed:" + position + " view:" + textureView);
                // Losing the playing row's texture releases the Surface and stops the player with
                // state PAUSE. Returning true lets the TextureView release the SurfaceTexture
                // itself.
                if (position == playPosition) {
                    if (UserVideoAdapter.this.surface != null) {
                        UserVideoAdapter.this.surface.release();
                        UserVideoAdapter.this.surface = null;
                    }
                    stopPlayer();
                }
                return true;
            }
        });
        final VideoInfo info = (VideoInfo) getItem(position);
        final VolleyImageView coverView = (VolleyImageView) holder1.getView(R.id.iy);
        coverView.setImageUrl(info.getVideoFrameUrl());
        // Holders are recycled between positions, so every row other than the playing one gets
        // resetView.
        if (playPosition != position) {
            holder.resetView();
        }
        // A null result is stored as null, so the next bind of this position asks the manager
        // again.
        if (extraInfos.get(position) == null) {
            CommunityExtraInfo info2 = CommunityExtraInfoManager.getInstance().getExtraInfo2(info.getVideoId());
            extraInfos.put(position, info2);
        }
        final CommunityExtraInfo extraInfo = extraInfos.get(position);
        // The title, author, counts, buttons and time below are set only when extra info exists
        // for this position.
        if (extraInfo != null) {
            // 显示title
            TextView titleView = (TextView) holder1.getView(R.id.ip);
            if (!TextUtils.isEmpty(extraInfo.getTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(extraInfo.getTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }

            // 用户信息
            CircleVolleyImageView avatarView = (CircleVolleyImageView) holder1.getView(R.id.j1);
            avatarView.setImageDrawable(defaultAvatar);
            avatarView.setImageUrl(extraInfo.getAvatar());
            ((TextView) holder1.getView(R.id.j2)).setText(extraInfo.getNickname());

            // 点赞信息
            final TextView likesView = (TextView) holder1.getView(R.id.j5);
            likesView.setText(String.valueOf(extraInfo.getLikes()));
            final ImageView likeButton = (ImageView) holder1.getView(R.id.j6);
            // A local like value of 1 shows the liked icon; any other value shows the unliked one.
            boolean isLiked = (extraInfo.getLocalLike() == 1) ? true : false;
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this position's cached extraInfo, so a like changes
                    // the object the next bind reads.
                    likeVideo(extraInfo, info.getVideoId(), likesView, likeButton);
                }
            });
            if (isLiked) {
                likeButton.setImageDrawable(likeDrawable);
            } else {
                likeButton.setImageDrawable(unlikeDrawable);
            }

            // 评论信息
            ImageView commentButton = (ImageView) holder1.getView(R.id.dp);
            commentButton.setImageDrawable(commentDrawable);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoverPageReport.report((byte)20, 0, info.getVideoId());
                    CommentActivity.loadBlurAndStart(context, info.getVideoId(), 2, info.getVideoFrameUrl());
                }
            });

            ((TextView) holder1.getView(R.id.j4)).setText(String.valueOf(extraInfo.getComments()));

            // 分享信息
            ImageView shareButton = (ImageView) holder1.getView(R.id.j3);
            shareButton.setImageDrawable(shareDrawable);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the cover's bitmap when its drawable is a BitmapDrawable; otherwise
                    // loadShareImage supplies the bitmap to blur.
                    Bitmap bitmap = null;
                    Drawable drawable = coverView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                    EmptyBlurCallback callback = new EmptyBlurCallback() {
                        @Override
                        public void onBlurResult(Bitmap blur, int internalIvery) {
                            // A blurred bitmap is posted on the default EventBus as a
                            // VideoThumbnail; a null blur only writes a log line.
                            if (blur != null) {
                                de.greenrobot.event.EventBus.getDefault().post(new VideoThumbnail(info, blur));
                            } else {
                                SystemInfoLogger.writeLog("UserVideoAdapter", "ERROR : Share Blur is Null !");
                            }
                        }
                    };
                    if(bitmap == null) {
                        loadShareImage(info, callback);
                    } else {
                        BlurHelper.blurAsyncDefault(bitmap, callback);
                    }

                }
            });

            // 上传时间
            TextView timeAgoView = (TextView) holder1.getView(R.id.j7);
            // toRelativeTime gives an amount and a unit type, and unit types 1 to 5 each pick
            // their own plural resource, using the amount both as the count and as the format
            // argument. For example, amount 3 with type 2 gives the R.plurals.d text for 3, then a
            // space and countSuffix. Any other type leaves numStr null, and fallbackText is shown.
            TimeAgo time = DateUtil.toRelativeTime(extraInfo.getTimeDiff());
            StringBuilder builder = new StringBuilder();
            if (time.isAgo) {
                String numStr = null;
                int quantity = (int) time.amount;
                switch (time.unitType) {
                    case 1:
                        numStr = context.getResources().getQuantityString(R.plurals.f, quantity, quantity);
                        break;
                    case 2:
                        numStr = context.getResources().getQuantityString(R.plurals.d, quantity, quantity);
                        break;
                    case 3:
                        numStr = context.getResources().getQuantityString(R.plurals.a, quantity, quantity);
                        break;
                    case 4:
                        numStr = context.getResources().getQuantityString(R.plurals.b, quantity, quantity);
                        break;
                    case 5:
                        numStr = context.getResources().getQuantityString(R.plurals.c, quantity, quantity);
                        break;
                }
                if (!TextUtils.isEmpty(numStr)) {
                    builder.append(numStr).append(" ").append(countSuffix);
                } else {
                    builder.append(fallbackText);
                }
            } else {
                // When the time is not marked as ago, the view gets an empty text.
                builder.append("");
            }
            timeAgoView.setText(builder.toString());
        }

    }

    private void loadShareImage(final VideoInfo info, final BlurCallback callback) {
        // A null info reports a null blur with code 1 straight to the callback.
        if (info != null) {
            final App app = App.getInstance();
            // Passes the frame URL, the screen width and height, and CENTER scaling; the callback
            // blurs a delivered bitmap, or reports a null blur with code 1 on error.
            com.android.volley.extra.h.a(app).a(info.getVideoFrameUrl(),
                    ActivityLauncher.getScreenWidth(app),
                    ActivityLauncher.getScreenHeight(app),
                    ImageView.ScaleType.CENTER,
                    new com.android.volley.extra.h.a_2() {
                        @Override
                        public void a(Bitmap bitmap) {
                            BlurHelper.blurAsyncDefault(bitmap, callback);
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

    private void likeVideo(CommunityExtraInfo extraInfo, String videoId, TextView likesView, ImageView likeButton) {
        if (extraInfo != null) {
            // A like only counts once: when the local like is already 1, a tap does nothing. For
            // example, 41 likes becomes 42 in the model and in the view before sendLike and the
            // report run.
            if (extraInfo.getLocalLike() != 1) {
                int likes = extraInfo.getLikes();
                extraInfo.setLocalLike(1);
                extraInfo.setLikes(likes + 1);
                likesView.setText(String.valueOf(likes + 1));
                likeButton.setImageDrawable(likeDrawable);
                CommunityExtraInfoManager.getInstance().sendLike(extraInfo, null);
                reportEvent(videoId);
            }
        }
    }

    private void reportEvent(String videoId) {
        DiscoverPageReport.report((byte)19, 0, videoId);
    }

    private void openPreview(VideoPlayer vh, int position) {
        final VideoInfo info = (VideoInfo) getItem(position);
        VideoPreviewActivity2.startEncrypted(context, 2, 7,
                info, false);
    }


    @Override
    public void unbindPlayer() {
        // Restarts playback at playPosition with a row refresh.
        play(true);
    }

    private String getPlayableUrl() {
        // Prefers the 480 path and URL, and falls back to the general local path and download URL
        // when they are empty. An existing local file wins over any URL. If the path is set but
        // the file is missing, the download URL is used, or null with a log line when that is
        // empty too. With no path at all, the download URL is returned as it is. Callers check
        // isOutOfRange first, because playPosition must index an item.
        VideoInfo info = (VideoInfo) getItem(playPosition);
        String filePath = info.getVideo480LocalPath();
        String downloadUrl = info.getVideo480Url();
        if (TextUtils.isEmpty(filePath)) {
            filePath = info.getVideoLocalPath();
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = info.getVideoDownloadUrl();
        }

        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                downloadUrl = filePath;
            } else {
                if (TextUtils.isEmpty(downloadUrl)) {
                    SystemInfoLogger.writeLog("UserVideoAdapter", "not found playable url");
                    downloadUrl = null;
                }
            }
        }
        return downloadUrl;
    }

    private void setPlayState(PlayState state) {
        playState = state;
    }

    @Override
    public void setPlayMode(int position) {
        // Only moves playPosition; the state and the holder stay as they are, and the next play
        // uses the new index.
        playPosition = position;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }

    @Override
    public void setEventListener(ListEventListener listener) {
    }

    @Override
    public void setScrollListener(ListScrollListener listener) {
    }

    @Override
    public void hideControls() {
        LogUtil.info("UserVideoAdapter", "stop play position:" + playPosition);
        // The old row is refreshed before resetPlayer sets playPosition to -1.
        refreshItem(playPosition);
        resetPlayer();
    }

    public void stopPlayer() {
        if (player != null) {
            setPlayState(PlayState.PAUSE);
            // Only the state and the player change; playPosition and the surface are kept, so
            // resume can restart the same item.
            player.stop();
        }

    }

    @Override
    public int getState() {
        // Reports the playing position, not playState.
        return playPosition;
    }

    @Override
    public void bindPlayer(VideoPlayer vh) {
        currentHolder = vh;
    }

    @Override
    public void showControls() {
        // Restarts only from NOMAL or PAUSE. After resetPlayer the position is -1, so nothing
        // plays until setPlayMode sets one.
        if (statesEqual(playState, PlayState.NOMAL) || statesEqual(playState, PlayState.PAUSE)) {
            unbindPlayer();
        }
    }

    private void play(boolean f) {
        // Out of range, or with no URL, nothing happens and playState keeps its value. Otherwise
        // the state becomes PALY, the row is refreshed when f is true, and the player gets the
        // holder and the source before prepare.
        if (!isOutOfRange()) {
            LogUtil.info("UserVideoAdapter", "playing position:" + playPosition);
            String url = getPlayableUrl();
            if (url != null) {
                setPlayState(PlayState.PALY);
                if (f) {
                    refreshItem(playPosition);
                }
                player.attachView(currentHolder);
                player.setDataSource(url);
                player.prepare();
            }
        }
    }

    private void resetPlayer() {
        if (player != null) {
            setPlayState(PlayState.NOMAL);
            // -1 makes isOutOfRange true, so play and the loading callback do nothing until
            // setPlayMode supplies a position.
            playPosition = -1;
            currentHolder = null;
            player.stop();
        }
    }

    @Override
    public void setItems(List list) {
        // Cached extra info is keyed by position, so it is cleared before the new list changes
        // which video each position holds.
        if (extraInfos != null) {
            extraInfos.clear();
        }
        super.setItems(list);
    }

    private enum PlayState {
        /**
         * INIT comes before any row is bound, INITED once a row claims the player, PALY while
         * playing, PAUSE after stopPlayer, and NOMAL after resetPlayer.
         */
        NOMAL, PALY, PAUSE, INIT, INITED
    }

}
