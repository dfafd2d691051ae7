/*
 * Full-screen preview that plays one video on a TextureView and lets the user install it as the
 * lock-screen video, like it, share it, collect it or open its comments. readIntentExtras resolves
 * the VideoInfo from the launching intent and the video model, and bindViews wires the controls.
 * Each window-focus gain then rebuilds the player, whose state callback a(boolean,int) drives the
 * cover image, the loading spinner, progress reports and end-of-playback handling. Two Runnables
 * on a Handler poll once per second: one waits for the local file before enabling the action
 * button, and the other, started by that button, waits for the download and then installs the
 * video for the lock screen. The Handler and the Wi-Fi receiver are created in onResume and the
 * player on focus gain; onPause releases all three.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.a.b_2;
import com.android.volley.extra.VolleyImageView;
import com.android.volley.extra.h;
import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.DownloadState;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.cache.VideoPathLoader;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.community.manager.CommunityVideoLoaderManager;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.download.MarketVideoLoaderManager;
import com.cmcm.livelock.report.CollectionPageReport;
import com.cmcm.livelock.report.CollectionReport;
import com.cmcm.livelock.report.DiscoverPageReport;
import com.cmcm.livelock.report.HistoryPageReport;
import com.cmcm.livelock.report.VideoPlayReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.settings.ui.widget.CustomTextureView;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.panel.BasePanel;
import com.cmcm.livelock.ui.cover.panel.PanelController;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;
import com.cmcm.livelock.ui.widget.ArcView;
import com.cmcm.livelock.ui.widget.TopBufferBar;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.StringUtils;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.VectorDrawableUtil;
import com.cmcm.livelock.util.ViewReleaser;
import com.cmcm.livelock.util.blur.BlurCallback;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.cmcm.livelock.util.blur.EmptyBlurCallback;
import com.cmcm.livelock.video.VideoPathLoadHelper;
import com.google.android.exoplayer.util.Util;

import rx.Subscriber;
import rx.Subscription;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class VideoPreviewActivity2 extends FixedAppCompatActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, b_2.e {

    private TextureView textureView;
    private VolleyImageView coverImage;
    private ViewGroup rootView;
    private PanelController blurOverlay;
    private ObjectAnimator rotateAnimator;
    private b_2 player;
    private com.android.a.c.b_2 playerListener;
    private Surface surface;
    /**
     * Set true by startPlayback, and again after an ended run whose source did not change; set
     * false when the state callback reports state 5. A tap on the root view uses it to choose
     * between toggling play-when-ready and starting playback again.
     */
    private boolean ended = false;
    /**
     * Path that the current media source was built from, written only by createMediaSource.
     * isSourceChanged and the root-view click compare it with a freshly resolved path to decide
     * whether the player must be rebuilt, and isRemoteSource checks its prefix.
     */
    private String currentUrl = "";
    /**
     * VideoInfo parcelled into the launching intent, kept so that restoreLocalPaths can copy its
     * on-disk paths into currentVideo when the model's copy has none.
     */
    private VideoInfo intentVideoInfo;
    private VideoPathLoader videoUrlLoader;
    private Subscription downloadSubscription;
    private ImageView favoriteIcon;
    private Drawable favoriteDrawable;
    private Drawable unfavoriteDrawable;
    private View controlsView;
    private LinearLayout infoLayout;
    /**
     * Read from extra_seek_position with a default of 0, and passed to player.a only on the first
     * startPlayback, while needSeek is still true.
     */
    private long seekPosition;
    private int fromSource;
    private boolean needSeek;

    /**
     * Value of extra_type. Values 6 and 7 pick fallback lookups in readIntentExtras, and 7 also
     * picks resolvePlayPath. Values 1 and 2 enable the two action reporters, and 8, 9 and 10
     * choose the screen that finish opens.
     */
    private int launchType;
    /**
     * Defaults to true when the extra is absent; startForResult writes only false, so callers of
     * that method get true unless the video's encrypted version is 0. Passed only to the http
     * media source.
     */
    private boolean encrypted;
    /**
     * Created anew in every onResume. onPause removes both polling runnables from it, and
     * releaseViews drops every pending message.
     */
    private Handler handler;

    private TopBufferBar bufferBar;
    private VideoInfo currentVideo;
    private String currentVideoId;
    private ImageView loadingIcon;
    /**
     * Set true by hideCoverImage once the player reports ready, and false by showCoverImage.
     * blurAndShowBackground blurs the live video frame only while this is true and falls back to
     * the cover otherwise.
     */
    private boolean showingCover = false;
    /**
     * Wall-clock time in ms when the buffering spinner appeared; 0 means no load-time measurement
     * is pending.
     */
    private long playStartTime;
    /**
     * True when the preview hint counter was below 3 at creation; toggleScanning clears it. While
     * false, setControlsVisibility does nothing.
     */
    private boolean showControls;
    /**
     * Latched true by the first request to make the controls VISIBLE; after that
     * setControlsVisibility always forces them INVISIBLE.
     */
    private boolean controlsHidden = false;
    private ArcView loadingArc;
    private ImageView actionButton;
    /**
     * Flipped by the action button and true while playbackTickRunnable is polling. A focus gain
     * resets it to false without removing the runnable.
     */
    private boolean scanning = false;
    /**
     * True until the progress bar first passes 10 during a run; reset when playback ends, so each
     * run reports its start once.
     */
    private boolean firstProgress = true;
    /**
     * Guard that makes loadHighQualityVideo subscribe only once per readIntentExtras call, even
     * though initPlayback can run again after playback ends.
     */
    private boolean highQualityRequested = false;
    private HistoryPageReport modeReporter;
    private ImageView dislikeIcon;
    private ImageView likeButton;
    private TextView likeCountText;
    private ImageView shareButton;
    private TextView commentCountText;
    private DiscoverPageReport actionReporter;
    private WifiStateReceiver wifiReceiver;
    /**
     * True at start and after openComments. A focus gain starts playback only while it is set and
     * then clears it; other focus gains only re-prepare the player.
     */
    private boolean resumePending = true;

    /**
     * Launches the preview for a result. The encrypt extra is written only as false, when the
     * video's encrypted version is 0; otherwise readIntentExtras uses its default of true.
     * videoInfo must be non-null because getEncryptedVersion is called on it.
     */
    public static void startForResult(Activity activity, int from, int type, VideoInfo videoInfo, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoPreviewActivity2.class);
        intent.putExtra("extra_video_info", videoInfo);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_type", type);
        if (videoInfo.getEncryptedVersion() == 0) {
            intent.putExtra("extra_key_encrypt", false);
        }
        ActivityLauncher.startActivityForResultSafely(activity, intent, requestCode);
    }

    public static void startAtPosition(Context context, int from, int type, VideoInfo videoInfo, long position) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPreviewActivity2.class);
        // NEW_TASK lets a non-Activity context start this screen; the stored position is handed to
        // the player on the first startPlayback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_video_info", videoInfo);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_seek_position", position);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * Same launch as startAtPosition, but with an explicit encrypt flag and no start position, so
     * playback begins at 0.
     */
    public static void startEncrypted(Context context, int from, int type, VideoInfo videoInfo, boolean encrypt) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPreviewActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_video_info", videoInfo);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_key_encrypt", encrypt);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.cg);
        // Order matters: bindViews reads currentVideo, and initPlayback uses videoUrlLoader, and
        // both are set up by readIntentExtras.
        readIntentExtras();
        bindViews();
        initPlayback();
    }

    /**
     * Starts the background preparation only for sources whose scheme is not http; for http
     * sources nothing is started here.
     */
    private void initPlayback() {
        if (!isHttpSource()) {
            loadHighQualityVideo();
        }
    }

    /**
     * Returns false for an empty path. The scheme must equal "http" ignoring case, so a plain file
     * path, which has no scheme, also gives false, and so does "https".
     */
    private boolean isHttpSource() {
        String path = resolveSourceUrl();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            preparePlayer();
            if (resumePending) {
                startPlayback();
                resumePending = false;
            }

            scanning = false;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWifiReceiver();
        handler = new Handler();

        // For http sources the cover frame stays on screen until the state callback reports ready
        // and hides it.
        if ("http".equalsIgnoreCase(Uri.parse(resolveSourceUrl()).getScheme())) {
            showCoverImage();
        }

        // Restarts the file-polling runnable; onPause cancels it, so it has to be posted again on
        // each resume.
        scheduleCheck();
        // Re-reads the like and comment counts from the manager's cache, since they may have
        // changed while the screen was paused.
        updateCommunityInfo(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterWifiReceiver();
        // Both polling loops stop while the screen is not in front. The player is released here
        // and recreated by the next focus gain.
        handler.removeCallbacks(playbackTickRunnable);
        handler.removeCallbacks(waitForFileRunnable);
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("VideoPreview2", "onDestroy");
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
        // Cancels the loader's download for currentVideo whether or not the subscription above was
        // still active.
        videoUrlLoader.cancelDownload(currentVideo);
        clearTransitionCache(this);
        releaseViews();
    }

    private void releaseViews() {
        if (handler != null) {
            // Passing null removes every callback and message, including the delayed reportDisplay
            // posted after installing the video.
            handler.removeCallbacksAndMessages(null);
        }

        if (textureView != null) {
            ViewReleaser.release(textureView);
            textureView = null;
        }

        if (loadingIcon != null) {
            ViewReleaser.release(loadingIcon);
            loadingIcon = null;
        }

        if (rootView != null) {
            ViewReleaser.release(rootView);
            rootView = null;
        }

        if (coverImage != null) {
            ViewReleaser.release(coverImage);
            coverImage = null;
        }

        // The Surface is released last, after the TextureView holding its SurfaceTexture has been
        // let go.
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    //清除 TransitionManager 的 sRunningTransitions 中当前 decorView 的记录
    private static void clearTransitionCache(Activity activity) {
        // Runs only on API 22 and above. It reads the private static field through reflection; any
        // failure, such as a missing field or a failed cast, is caught and printed so that
        // onDestroy still completes.
        if (Build.VERSION.SDK_INT >= 22) {
            try {
                Field field = TransitionManager.class.getDeclaredField("sRunningTransitions");
                field.setAccessible(true);
                ThreadLocal runningTransitions = (ThreadLocal) field.get(TransitionManager.class);
                // The field holds a ThreadLocal of a WeakReference to an ArrayMap keyed by view.
                // The method returns if this thread has no map or the map has been collected.
                if (runningTransitions.get() == null || ((WeakReference) runningTransitions.get()).get() == null) {
                    return;
                }
                ArrayMap map = (ArrayMap) ((WeakReference) runningTransitions.get()).get();
                View decorView = activity.getWindow().getDecorView();
                if (map.containsKey(decorView)) {
                    map.remove(decorView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the blur panel if it is showing; only a second press leaves the
        // screen.
        if (blurOverlay != null && blurOverlay.isShown()) {
            dismissOverlay();
        } else {
            super.onBackPressed();
        }


    }

    private void enableActionButton() {
        // The button becomes clickable and fully opaque only once the polling runnable sees a
        // usable local file. Report action 4 is sent each time this runs.
        actionButton.setEnabled(true);
        actionButton.setAlpha(1.0f);
        new DiscoverPageReport().setAction((byte) 4).setVideoId(currentVideoId).report(true);
    }

    private void scheduleCheck() {
        handler.post(waitForFileRunnable);
    }

    private void registerWifiReceiver() {
        // A new receiver is registered on every resume and paired with the unregister in onPause.
        // The null check there prevents unregistering twice.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // Both actions are registered, but WifiStateReceiver reacts only to WIFI_STATE_CHANGED.
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    private void bindViews() {
        rootView = (ViewGroup) findViewById(R.id.el);
        rootView.setOnClickListener(this);
        coverImage = (VolleyImageView) findViewById(R.id.f7);
        loadingIcon = (ImageView) findViewById(R.id.iz);
        textureView = (TextureView) findViewById(R.id.iw);
        textureView.setSurfaceTextureListener(this);
        bufferBar = (TopBufferBar) findViewById(R.id.f8);
        controlsView = findViewById(R.id.mn);

        // The hint counter grows by 1 on every opening, so the controls appear on the first three
        // openings (counts 0, 1 and 2) and are hidden from the fourth on. toggleScanning adds 10,
        // which ends the hint at once.
        showControls = ContentSettings.getInstance().getPreviewLockScreenHint() < 3;

        ContentSettings.getInstance().addPreviewLockScreenHint(1);

        if (!showControls) {
            controlsView.setVisibility(View.GONE);
        }

        infoLayout = (LinearLayout) findViewById(R.id.f9);
        loadingArc = (ArcView) findViewById(R.id.mh);
        actionButton = (ImageView) findViewById(R.id.mg);
        actionButton.setOnClickListener(this);
        findViewById(R.id.mm).setOnClickListener(this);
        likeButton = (ImageView) findViewById(R.id.mi);
        likeButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.mk);
        shareButton.setOnClickListener(this);
        likeCountText = (TextView) findViewById(R.id.mj);
        commentCountText = (TextView) findViewById(R.id.ml);
        dislikeIcon = (ImageView) findViewById(R.id.mf);
        favoriteIcon = (ImageView) findViewById(R.id.me);
        dislikeIcon.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);

        CommunityExtraInfo extraInfo = CommunityExtraInfoManager.getInstance().getExtraInfo2(currentVideo.getVideoId());

        // The like icon and counts are set only when extra info is already cached; otherwise the
        // layout's own icon and text stay.
        if (null != extraInfo) {
            boolean isLike = 1 == extraInfo.getLocalLike();
            likeButton.setImageDrawable(
                    (isLike ? VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.ef) :
                            VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.ee)));
            updateCommunityInfo(extraInfo);
        }

        // Share, like and the count texts are made visible only for categories other than
        // COMMUNITY_VERSION and 0.
        if (Category.COMMUNITY_VERSION != currentVideo.getCategoryId() &&
                0 != currentVideo.getCategoryId()) {
            shareButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            likeCountText.setVisibility(View.VISIBLE);
            commentCountText.setVisibility(View.VISIBLE);
        }

        favoriteDrawable = VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.be);
        unfavoriteDrawable = VectorDrawableUtil.loadVectorDrawable(App.getInstance() , R.drawable.bj);
        updateFavoriteIcon(currentVideo.getCollected() == VideoInfo.COLLECTED);
    }

    /**
     * With a null argument the cached info is looked up again. Nothing changes when no info is
     * cached or the views are not yet bound, which happens when onResume calls this before
     * bindViews has run.
     */
    private void updateCommunityInfo(CommunityExtraInfo info) {
        if (null == info) {
            info = CommunityExtraInfoManager.getInstance().getExtraInfo2(currentVideo.getVideoId());
        }

        if (null != info && null != likeCountText && null != commentCountText)
        {
            likeCountText.setText(StringUtils.formatCount(info.getLikes()));
            commentCountText.setText(StringUtils.formatCount(info.getComments()));
        }
    }

    private void readIntentExtras() {
        // Without extras the method returns before videoUrlLoader and currentVideo are assigned.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Bundle args = getIntent().getExtras();
        this.fromSource = args.getInt("extra_from");
        this.launchType = args.getInt("extra_type", 0);
        this.seekPosition = args.getLong("extra_seek_position", 0L);
        this.encrypted = args.getBoolean("extra_key_encrypt", true);
        this.intentVideoInfo = (VideoInfo) args.getParcelable("extra_video_info");
        // A missing parcel yields id "0", which then also serves as the final fallback id below.
        this.currentVideoId = (this.intentVideoInfo == null ? "0" : this.intentVideoInfo.getVideoId());
        this.currentVideo = VideoInfoModel.getInstance().getVideoInfoById(this.currentVideoId);
        videoUrlLoader = new VideoPathLoader();

        // For type 6 with no model entry, the market manager's copy is used. Its local path is
        // cleared when the file no longer exists, the copy is saved, and currentVideo is read back
        // so that it is the model's own instance.
        if (currentVideo == null && launchType == 6) {
            //market video path 可能已经被修改（空或者不存在）
            VideoInfo findVideoInfo = MarketVideoLoaderManager.getInstance().findVideoInfo(currentVideoId);
            if (findVideoInfo != null) {
                String intentLocalPath = findVideoInfo.getVideoLocalPath();
                //先保存固定的视频对象
                if (TextUtils.isEmpty(intentLocalPath)) {
                    VideoInfoModel.getInstance().saveVideo(findVideoInfo);
                } else {
                    if (!new File(intentLocalPath).exists()) {
                        findVideoInfo.setVideoLocalPath("");
                    }
                    VideoInfoModel.getInstance().saveVideo(findVideoInfo);
                }
                this.currentVideo = VideoInfoModel.getInstance().getVideoInfoById(findVideoInfo.getVideoId());

            } else {
                SystemInfoLogger.writeLog("VideoPreview2", "!!!!!!!!! MARKET 非 USER_TAB ERROR !!!!!");
                this.currentVideo = intentVideoInfo;
            }
        }
        // The same fallback for type 7, using the community loader's copy of the video.
        if (currentVideo == null &&
                launchType == 7) {
            //market video path 可能已经被修改（空或者不存在）
            VideoInfo findVideoInfo = CommunityVideoLoaderManager.getInstance().getVideoInfo2(currentVideoId);
            if (findVideoInfo != null) {
                String intentLocalPath = findVideoInfo.getVideoLocalPath();
                //先保存固定的视频对象
                if (TextUtils.isEmpty(intentLocalPath)) {
                    VideoInfoModel.getInstance().saveVideo(findVideoInfo);
                } else {
                    if (!new File(intentLocalPath).exists()) {
                        findVideoInfo.setVideoLocalPath("");
                    }
                    VideoInfoModel.getInstance().saveVideo(findVideoInfo);
                }
                this.currentVideo = VideoInfoModel.getInstance().getVideoInfoById(findVideoInfo.getVideoId());

            } else {
                SystemInfoLogger.writeLog("VideoPreview2", "!!!!!!!!! MARKET USER TAB ERROR !!!!!");
                this.currentVideo = intentVideoInfo;
            }
        }

        // As the last resort the model entry with id "0" is used, and the failed id is logged.
        if (this.currentVideo == null) {
            SystemInfoLogger.writeLog("VideoPreview2", "initdata get videoinfo null, mCurrentId: " + currentVideoId);
            this.currentVideo = VideoInfoModel.getInstance().getVideoInfoById("0");
        }

        this.restoreLocalPaths(currentVideo, intentVideoInfo);
        // needSeek makes only the first startPlayback use the intent's position;
        // highQualityRequested is reset so initPlayback can start the download.
        this.needSeek = true;
        this.highQualityRequested = false;
    }

    /**
     * 两个路径字段都为空时，用 intent 中 VideoInfo 已存在的文件路径补全
     */
    private void restoreLocalPaths(VideoInfo targetVideo, VideoInfo intentInfo) {
        if (intentInfo == null || targetVideo == null) {
            return;
        }
        if (!TextUtils.isEmpty(targetVideo.getVideoLocalPath()) || !TextUtils.isEmpty(targetVideo.getVideoFrameUrl())) {
            return;
        }
        String intentCoverPath = intentInfo.getVideoFrameUrl();
        String intentLocalPath = intentInfo.getVideoLocalPath();
        if ((TextUtils.isEmpty(targetVideo.getVideoFrameUrl()) && !TextUtils.isEmpty(intentCoverPath) && new File(intentCoverPath).exists())) {
            targetVideo.setVideoFrameUrl(intentCoverPath);
            VideoInfoModel.getInstance().updateVideo(targetVideo);
        }
        // Each field is copied only if its file exists on disk, and each copy triggers its own
        // updateVideo, so one call can write twice.
        if (TextUtils.isEmpty(targetVideo.getVideoLocalPath()) && !TextUtils.isEmpty(intentLocalPath) && new File(intentLocalPath).exists()) {
            targetVideo.setVideoLocalPath(intentLocalPath);
            VideoInfoModel.getInstance().updateVideo(targetVideo);
        }
    }

    private void preparePlayer() {
        // releasePlayer always leaves player null, so a new player is built on each call from the
        // currently resolved source.
        releasePlayer();

        if (player == null) {
            player = new b_2(createMediaSource(this.currentVideo), false, true);
            playerListener = new com.android.a.c.b_2();
            playerListener.a();
            // The same listener object is registered for three callback kinds, and this activity
            // is registered for the state and size callbacks.
            player.a((b_2.e) playerListener);
            player.a((b_2.c_2) playerListener);
            player.a((b_2.d_2) playerListener);
            player.a(this);

            // If the Surface already exists it is attached now; otherwise
            // onSurfaceTextureAvailable attaches it later, so either order of surface creation and
            // player creation works.
            if (surface != null) {
                player.a(surface);
            }
        }

        player.b();
        player.a(false);
    }

    private void releasePlayer() {
        if (player != null) {
            player.c();
            player = null;
        }

        if (playerListener != null) {
            playerListener.b();
            playerListener = null;
        }
    }

    /**
     * Type 7 uses resolvePlayPath and every other type uses getPlayPath. The result is not cached,
     * so each caller sees the current state of currentVideo.
     */
    private String resolveSourceUrl() {
        return launchType != 7
                ?  videoUrlLoader.getPlayPath(currentVideo)
                :  videoUrlLoader.resolvePlayPath(currentVideo);
    }

    private void showCoverImage() {
        if (coverImage != null) {
            // Clearing showingCover makes a later blur use the cover image rather than the video
            // frame.
            showingCover = false;
            coverImage.setVisibility(View.VISIBLE);
            if (currentVideo != null) {
                coverImage.setImageUrl(currentVideo.getVideoFrameUrl());
            }
        }
    }

    private void hideCoverImage() {
        if (coverImage != null) {
            showingCover = true;
            if (coverImage.getVisibility() == View.VISIBLE) {
                coverImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private b_2.g createMediaSource(VideoInfo videoInfo) {
        // Records the path the source is built from, which is what isSourceChanged later compares
        // against.
        currentUrl = resolveSourceUrl();
        String userAgent = Util.getUserAgent(App.getInstance(), "livelocker-ExoPlayer");
        Uri uri = Uri.parse(currentUrl);

        // An http scheme selects the e source, which receives the encrypted flag; any other
        // scheme, or none, selects c_2, which receives the VideoInfo.
        if ("http".equalsIgnoreCase(uri.getScheme())) {
            return new com.android.a.e(App.getInstance(), userAgent, uri, encrypted);
        } else {
            return new com.android.a.c_2(App.getInstance(), userAgent, uri, videoInfo);
        }
    }

    /**
     * An empty path counts as not local, so both isLocalSource and isHttpSource return false for
     * it; a path with no scheme counts as local.
     */
    private boolean isLocalSource() {
        String path = resolveSourceUrl();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        return !"http".equalsIgnoreCase(scheme);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Any earlier Surface is released before a new one wraps the texture, and the player gets
        // the new one if it exists.
        if (this.surface != null) {
            this.surface.release();
        }

        this.surface = new Surface(surface);

        if (player != null) {
            player.a(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        // Passes false to player.b, the same call setPlayWhenReady uses, after the Surface has
        // been released.
        if (player != null) {
            player.b(false);
        }

        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void a(boolean playWhenReady, int state) {
        // The message labels name the codes as 1 idle, 2 preparing, 3 buffering, 4 ready and 5
        // ended; the string is built but not used further.
        String message = "playWhenReady=" + playWhenReady + ", " + "playbackState=";
        switch (state) {
            case 1:
                message += "idle";
                break;
            case 2:
                message += "preparing";
                // The progress bar is bound again in every preparing state, because each focus
                // gain builds a new player.
                bindProgressBar();
                break;
            case 3:
                message += "buffering";
                showLoading();
                break;
            case 4:
                // On ready, both the cover and the spinner are hidden; hiding the cover also
                // switches the blur source to the video frame.
                hideCoverImage();
                hideLoading();
                message += "ready";
                break;
            case 5:
                new DiscoverPageReport().setAction((byte) 7).setVideoId(currentVideoId).report(true);
                reportProgress((byte) 2);
                setControlsVisibility(View.VISIBLE);
                // ended and firstProgress are reset before onPlaybackEnded, which may set ended
                // back to true when the source is unchanged.
                ended = false;
                firstProgress = true;
                message += "ended";
                onPlaybackEnded();
                break;
            default:
                message += "unknown";
                break;
        }
    }

    /**
     * Falls back to id "0" and duration 0 when there is no video, and to duration 0 when there is
     * no player.
     */
    private void reportProgress(byte state) {
        String videoId = "0";
        int duration = 0;

        if (currentVideo != null) {
            videoId = currentVideo.getVideoId();
            if (player != null) {
                duration = (int) player.f();
            }
        }

        VideoPlayReport.report((byte) 3, state, videoId, duration);
    }

    private void bindProgressBar() {
        if (bufferBar != null && player != null) {
            bufferBar.setController(player.a());
            bufferBar.setProgressListener(new TopBufferBar.BufferProgressListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Fires once per run: a progress of 5 does nothing, and the first value above
                    // 10, such as 11, sends both start reports and clears firstProgress.
                    if (progress > 10 && firstProgress) {
                        reportPlayStarted();
                        reportProgress((byte) 1);
                        firstProgress = false;
                    }
                }
            });
        }
    }

    private void reportPlayStarted() {
        int duration = player == null ? 0 : (int) player.f();
        DiscoverPageReport.report((byte) 18, duration, currentVideoId);
    }

    private void showLoading() {
        if (loadingIcon != null) {
            // isRemoteSource tests only the "http" prefix, so https paths also show the spinner
            // and start the load timer.
            if (isRemoteSource()) {
                loadingIcon.setVisibility(View.VISIBLE);
                startSpin(loadingIcon);
                playStartTime = System.currentTimeMillis();
            }
        }
    }

    private void hideLoading() {
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.INVISIBLE);
            stopSpin();
            // Example: the spinner shows at t=1000 ms and ready arrives at t=2500 ms, giving
            // loadTime 1500. The report is skipped when startTime is 0 because no spinner was
            // shown since the last hide.
            long startTime = playStartTime;
            int loadTime = (int) (System.currentTimeMillis() - startTime);
            playStartTime = 0L;
            if (isRemoteSource() && startTime != 0L) {
                DiscoverPageReport.report((byte) 16, currentDuration(), currentVideoId, loadTime);
            }
        }
    }

    private boolean isRemoteSource() {
        return currentUrl.startsWith("http");
    }

    private void startSpin(View viewToAnimate) {
        // One full turn per second, linear and repeating without end. Each call replaces the
        // reference, so stopSpin cancels only the latest animator.
        rotateAnimator = ObjectAnimator.ofFloat(viewToAnimate, View.ROTATION, 0f, 360f);
        rotateAnimator.setDuration(1000L);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void stopSpin() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void a(Exception error) {
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (textureView != null) {
            LogUtil.info("VideoPreview2", "onVideoSizeChanged");
            int scrWidth = textureView.getWidth();
            int scrHeight = textureView.getHeight(); //屏幕宽、高
            float videoRatio = width * 1.0f / scrWidth;
            float screenRatio = height * 1.0f / scrHeight;
            float computeRatio = Math.max(1.0f / videoRatio, 1.0f / screenRatio);
            int pivotX = scrWidth / 2;
            int pivotY = scrHeight / 2;
            Matrix matrix = new Matrix();
            matrix.setScale(videoRatio * computeRatio, screenRatio * computeRatio, pivotX, pivotY);
            textureView.setTransform(matrix);
            // The cast requires the layout's view to be a CustomTextureView, which is also told
            // the input size.
            CustomTextureView customTextureView = (CustomTextureView) textureView;
            customTextureView.setVideoSize(width, height);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.el:
                // A tap on the root does nothing until a player exists. When ended is set, the
                // result of player.h() chooses between pausing with the controls shown and
                // resuming with them hidden; when it is clear, playback is started again.
                if (player != null) {
                    if (ended) {
                        if (player.h()) {
                            setPlayWhenReady(false);
                            setControlsVisibility(View.VISIBLE);
                        } else {
                            new DiscoverPageReport().setAction((byte) 8).setVideoId(currentVideoId).report(true);
                            setPlayWhenReady(true);
                            setControlsVisibility(View.INVISIBLE);
                        }
                    } else {
                        // If the resolved path differs from the one the source was built with, a
                        // new source and player are built before playback starts.
                        if (!resolveSourceUrl().equalsIgnoreCase(currentUrl)) {
                            player.a(createMediaSource(currentVideo));
                            preparePlayer();
                        }

                        startPlayback();
                    }

                }
                break;
            case R.id.mi:
                likeVideo();
                break;

            case R.id.mm:
                // The blur panel opens only when canShowVideo accepts the video; otherwise the df
                // toast is shown.
                if (VideoPathLoadHelper.canShowVideo(currentVideo)) {
                    openBlurOverlay();
                }else {
                    Toast.makeText(this, R.string.df, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mf:
                finish();
                break;
            case R.id.me:
                toggleFavorite();
                break;
            case R.id.mg:
                // The action button needs either a local source or a network connection.
                if (!isLocalSource() && !NetworkUtils.isNetworkConnected(this)) {
                    showToast(this, R.string.df, Toast.LENGTH_SHORT);
                } else {
                    toggleScanning();
                }
                break;

            case R.id.mk:
                if (VideoPathLoadHelper.canShowVideo(currentVideo)) {
                    openComments();
                } else {
                    Toast.makeText(this, R.string.df, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void onPlaybackEnded() {
        // Local paths are restored first, so a file copied in from the intent can change the
        // resolved path. A changed path rebuilds and restarts the player and retries the download;
        // otherwise 0 is passed to player.a and ended is set so the next tap takes the h() branch.
        restoreLocalPaths(currentVideo, intentVideoInfo);

        if (isSourceChanged()) {
            preparePlayer();
            startPlayback();
            initPlayback();
        } else if (player != null) {
            player.a(0L);
            ended = true;
        }
    }

    private static void showToast(Context context, int resId, int length) {
        if (context != null) {
            Toast toast = Toast.makeText(context, resId, length);
            // The toast sits 100 dp above the bottom edge rather than in the default position.
            int toastOffset = DisplayUtil.dpToPx(100f);
            toast.setGravity(Gravity.BOTTOM, 0, toastOffset);
            toast.show();
        }
    }

    private boolean isSourceChanged() {
        String path = resolveSourceUrl();
        // A null resolved path counts as unchanged, so the current player is kept.
        if (path == null) {
            return false;
        }

        return !path.equals(currentUrl);
    }

    private Runnable waitForFileRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 1000 ms until the local path is non-empty. Asset paths enable the button
            // at once because they are not files on disk; real paths must exist before the model
            // is updated and the button is enabled.
            if (currentVideo == null || TextUtils.isEmpty(currentVideo.getVideoLocalPath())) {
                handler.postDelayed(this, 1000L);
            } else {
                String localPath = currentVideo.getVideoLocalPath();
                    //assets 下载模式 支持
                if (localPath.startsWith("/android_asset/")) {
                    enableActionButton();
                } else if (!new File(localPath).exists()) {
                    handler.postDelayed(this, 1000L);
                } else {
                    VideoInfoModel.getInstance().updateVideo(currentVideo);
                    enableActionButton();
                }
            }
        }
    };

    private Runnable playbackTickRunnable = new Runnable() {
        @Override
        public void run() {
            // While no local path is known, the progress arc is shown and the check repeats every
            // second until toggleScanning removes it.
            if (currentVideo == null || TextUtils.isEmpty(currentVideo.getVideoLocalPath())) {
                StorageCheckUtil.logIfEnabled("VideoPreview2", "mVideoInfo == null : " + (currentVideo == null));
                if (currentVideo != null) {
                    StorageCheckUtil.logIfEnabled("VideoPreview2", "mVideoInfo.getVideoLocalPath() : " + currentVideo.getVideoLocalPath());
                }
                showOverlay();
                handler.postDelayed(this, 1000L);
            } else {
                //assets 支持
                if (currentVideo.getVideoLocalPath().startsWith("/android_asset") || isVideoDownloaded()) {
                    VideoInfoModel videoModel = VideoInfoModel.getInstance();
                    String videoId = currentVideo.getVideoId();
                    videoModel.updateVideo(currentVideo);
                    videoModel.setCurrentVideo(currentVideo);
                    videoModel.addFirstShowTimeForce(videoId, System.currentTimeMillis());
                    CollectionPageReport.report((byte) 6, fromSource, videoId);
                    LockerSettings.getInstance().setManualSetLockScreenCategory(currentVideo.getCategoryId());

                    PlayListManager.getInstance().preparePlayList(true, false);
                    // A video in category 0 with a real id stays for 3 days (259,200,000 ms); any
                    // other stays for 1 day (86,400,000 ms). Both the remaining time and the end
                    // time are stored.
                    if (currentVideo.getCategoryId() == 0 && !TextUtils.equals("0", videoId)) {
                        LockerSettings.getInstance().setCurrentVideoRemainTime((long) (3 * 24 * 60 * 60 * 1000));
                        LockerSettings.getInstance().setCurrentVideoPlayEndTime(System.currentTimeMillis() + (long) (3 * 24 * 60 * 60 * 1000));
                        StorageCheckUtil.logIfEnabled("PlayListManager", "set self video, after 72h, switch");
                    } else {
                        LockerSettings.getInstance().setCurrentVideoRemainTime((long) (1 * 24 * 60 * 60 * 1000));
                        LockerSettings.getInstance().setCurrentVideoPlayEndTime(System.currentTimeMillis() + (long) (1 * 24 * 60 * 60 * 1000));
                        StorageCheckUtil.logIfEnabled("PlayListManager", "set category video, after 24h, switch");
                    }

                    // The preview player is released before the refresh broadcast is sent.
                    releasePlayer();
                    sendRefreshBroadcast();
                    long delay = 0L;
                    // In mode 0 the locker service is started and the display report is delayed by
                    // 100 ms; in other modes it is posted with no delay.
                    if (PrefsStore.getInstance(App.getInstance()).getLiveLockScreenMode() == 0) {
                        LockerService.startLockerService(App.getInstance());
                        delay = 100;
                    }

                    hideOverlay();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportDisplay();
                        }
                    }, delay);
                } else {
                    showOverlay();
                    handler.postDelayed(this, 1000L);
                }
            }
        }
    };

    private void openComments() {
        DiscoverPageReport.report((byte) 21, 0, currentVideo.getVideoId());
        CommentActivity.loadBlurAndStart(this, currentVideo.getVideoId(), 0, currentVideo.getVideoFrameUrl());

        // Setting resumePending makes the focus gain after returning from comments start playback
        // again, not just prepare it.
        resumePending = true;
    }

    private void likeVideo() {
        CommunityExtraInfo extraInfo = CommunityExtraInfoManager.getInstance().getExtraInfo2(currentVideo.getVideoId());

        // Nothing happens without cached info or when the video is already liked locally, so each
        // video can be liked only once here.
        if (null == extraInfo) return;

        if (1 == extraInfo.getLocalLike()) return;

        DiscoverPageReport.report((byte) 24, 0, currentVideo.getVideoId());

        int count = extraInfo.getLikes();

        // The count and icon are updated locally before sendLike, which is called with no
        // callback.
        extraInfo.setLocalLike(1);
        extraInfo.setLikes(count + 1);
        likeCountText.setText(StringUtils.formatCount(count + 1));
        likeButton.setImageDrawable(VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.ef));
        CommunityExtraInfoManager.getInstance().sendLike(extraInfo, null);
    }

    private void toggleFavorite() {
        // isFav is true when the video is not yet collected, so the action collects it; otherwise
        // it uncollects. The icon is updated before the model call.
        boolean isFav = currentVideo.getCollected() == VideoInfo.NOT_COLLECTED;
        updateFavoriteIcon(isFav);

        if (isFav) {
            VideoInfoModel.getInstance().collectVideo(currentVideo);
        } else {
            VideoInfoModel.getInstance().uncollectVideo(currentVideo);
        }

        PlayListManager.getInstance().refreshIfCollectionChanged();
        CollectionReport.report(isFav, (byte) 3, currentVideoId);
        DiscoverPageReport.report((byte) 11, currentDuration(), currentVideoId);
    }

    private void updateFavoriteIcon(boolean isFav) {
        if (isFav){
            favoriteIcon.setImageDrawable(favoriteDrawable);
        }
        else {
            favoriteIcon.setImageDrawable(unfavoriteDrawable);
        }
    }
    private void setPlayWhenReady(boolean play) {
        if (player != null) {
            player.b(play);
        }
    }

    private void startPlayback() {
        // The buffer progress is shown only for non-local sources.
        bufferBar.setBufferProgressVisible(!isLocalSource());
        setControlsVisibility(View.INVISIBLE);
        // From here on, a root tap toggles play-when-ready through the ended branch instead of
        // restarting.
        ended = true;

        if (player != null) {
            // player.a gets the intent's position only on the first start and 0 on later starts.
            if (needSeek) {
                player.a(seekPosition);
                needSeek = false;
            } else {
                player.a(0L);
            }
            player.b(true);
            bufferBar.invalidate();
            // History and the start report are written only when a player exists.
            VideoInfoModel.getInstance().addToHistory(currentVideo);
            CollectionPageReport.report((byte) 5, fromSource, currentVideoId);
        }
    }

    private void loadHighQualityVideo() {
        if (!highQualityRequested) {
            highQualityRequested = true;
            // Any earlier subscription is cancelled before a new one is made, so at most one
            // callback updates the arc.
            if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
                downloadSubscription.unsubscribe();
            }
            downloadSubscription = videoUrlLoader.prepareVideo(currentVideo).subscribe(new HighQualityDownloadCallback(this));
        }
    }

    private void toggleScanning() {
        // A second press stops the polling and hides the arc without undoing the download.
        scanning = !scanning;

        if (!scanning) {
            handler.removeCallbacks(playbackTickRunnable);
            hideOverlay();
        } else {
            if (!isVideoDownloaded()) {
                showToast(this, R.string.by, Toast.LENGTH_SHORT);
            }

            loadHighQualityVideo();
            new DiscoverPageReport().setAction((byte) 9).setVideoId(currentVideoId).report(true);

            // Adding 10 pushes the hint counter past 3, so the controls hint never appears on
            // later openings.
            if (ContentSettings.getInstance().getPreviewLockScreenHint() < 3) {
                ContentSettings.getInstance().addPreviewLockScreenHint(10);
            }

            // With showControls false, setControlsVisibility ignores every later request, so the
            // controls stay hidden for the rest of this screen.
            showControls = false;
            controlsView.setVisibility(View.INVISIBLE);
            handler.post(playbackTickRunnable);
        }
    }

    private void showOverlay() {
        loadingArc.setVisibility(View.VISIBLE);
    }

    private void hideOverlay() {
        loadingArc.setVisibility(View.INVISIBLE);
    }

    private boolean isVideoDownloaded() {
        // A file-existence test, so asset paths give false; both runnables check the asset prefix
        // separately.
        if (currentVideo != null) {
            String localPath = currentVideo.getVideoLocalPath();
            return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
        }

        return false;
    }

    private void reportDisplay() {
        DiscoverPageReport.report((byte) 14, currentDuration(), currentVideoId);
    }

    private void openBlurOverlay() {
        CollectionPageReport.report((byte) 8, fromSource, currentVideoId);
        reportPrimaryAction((byte) 8);
        reportSecondaryAction((byte) 10);

        // The panel is created once, lazily, and kept. Closing it or choosing another video from
        // it only dismisses it.
        if (blurOverlay == null) {
            blurOverlay = new PanelController(rootView, true);
            blurOverlay.setListener(new BasePanel.Listener() {
                @Override
                public void onClose() {
                    dismissOverlay();
                }

                @Override
                public void onVideoChanged(VideoInfo videoInfo) {
                    dismissOverlay();
                }
            });
        }

        blurAndShowBackground();
    }

    public void blurAndShowBackground() {
        BlurCallback blurCallback = new EmptyBlurCallback() {
            @Override
            public void onBlurResult(Bitmap blurBitmap, int blurState) {
                // The panel is shown only from the blur result, so it appears after the
                // asynchronous blur finishes.
                if (blurOverlay != null) {
                    blurOverlay.setBlurBitmap(blurBitmap);
                    blurOverlay.show(currentVideo, true);
                    setControlsVisibility(View.INVISIBLE);
                }
            }
        };

        // Does nothing when textureView is null, and the callback is then never called. A frame
        // grab that throws or returns null falls back to the cover, as does any state before the
        // player reported ready.
        if (null != textureView) {
            Bitmap bmp = null;
            try {
                bmp = textureView.getBitmap();
            } catch (Throwable t) {
                SystemInfoLogger.writeLog("VideoPreview2", "blurImageAndDisplay textureView getBitmap: " + t);
            }
            if (null == bmp) {
                applyBlurFromCover(blurCallback);
            } else if (!showingCover) {
                applyBlurFromCover(blurCallback);
            } else {
                BlurHelper.blurAsyncDefault(bmp, blurCallback);
            }
        }
    }

    private void applyBlurFromCover(final BlurCallback cb) {
        if (null == coverImage) {
            return;
        }

        // Uses the cover's bitmap when its drawable is a BitmapDrawable; otherwise the frame is
        // loaded by URL.
        Drawable drawable = coverImage.getDrawable();
        Bitmap blurBitmap = null;
        if (drawable instanceof BitmapDrawable) {
            blurBitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        if (null == blurBitmap) {
            loadBlurFromNetwork(cb);
            return;
        }

        BlurHelper.blurAsyncDefault(blurBitmap, cb);
    }

    private void loadBlurFromNetwork(final BlurCallback cb) {
        // Without a video, and also on load failure below, the callback receives a null bitmap
        // with state 1.
        if (null == currentVideo) {
            if (null != cb) {
                cb.onBlurResult(null, 1);
            }

            return;
        }

        // Passes the frame URL and the cover view's size and scale type to h.a(this).a; a
        // delivered bitmap is blurred with the default settings.
        h.a(this).a(currentVideo.getVideoFrameUrl(), coverImage.getWidth(), coverImage.getHeight(), coverImage.getScaleType(), new h.a_2() {
            @Override
            public void a(Bitmap blurBitmap) {
                BlurHelper.blurAsyncDefault(blurBitmap, cb);
            }

            @Override
            public void a(Throwable t) {
                if (null != cb) {
                    cb.onBlurResult(null, 1);
                }
            }
        });
    }

    private void dismissOverlay() {
        if (blurOverlay != null) {
            blurOverlay.hide();
            // Asks for visible controls, subject to the one-shot latch in setControlsVisibility.
            setControlsVisibility(View.VISIBLE);
        }
    }

    private void setControlsVisibility(int visibility) {
        // Trace: the first VISIBLE request shows the controls and sets controlsHidden; every later
        // request, VISIBLE or not, sets INVISIBLE. INVISIBLE requests before that first VISIBLE
        // are applied as given.
        if (showControls) {
            if (!controlsHidden) {
                controlsView.setVisibility(visibility);
            } else {
                controlsView.setVisibility(View.INVISIBLE);
            }
            if (visibility == View.VISIBLE) {
                controlsHidden = true;
            }
        }
    }

    private void reportPrimaryAction(byte action) {
        // Reports only when opened with type 2, reusing one HistoryPageReport.
        if (launchType == 2) {
            if (modeReporter == null) {
                modeReporter = new HistoryPageReport();
            }
            modeReporter.setAction(action).setVideoTime(currentDuration()).setVideoId(currentVideoId).report(true);
        }
    }

    private void reportSecondaryAction(byte content) {
        // Reports only when opened with type 1, reusing one DiscoverPageReport.
        if (launchType == 1) {
            if (actionReporter == null) {
                actionReporter = new DiscoverPageReport();
            }
            actionReporter.setAction(content).setVideoTime(currentDuration()).setVideoId(currentVideoId).report(true);
        }
    }

    private int currentDuration() {
        // 0 when there is no player or player.a() returns null.
        return (player == null || player.a() == null) ? 0 : player.a().getDuration();
    }

    private void sendRefreshBroadcast() {
        // Sent through the application context with both the force-start and user-initiative flags
        // set to true.
        Intent i = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        i.putExtra("extra_force_start_service", true);
        i.putExtra("extra_user_initiative", true);
        App.getInstance().sendBroadcast(i);
    }

    private static class HighQualityDownloadCallback extends Subscriber<DownloadState> {
        private WeakReference<VideoPreviewActivity2> activityRef;
        /**
         * Strong reference taken from the weak one when the subscriber is constructed; the methods
         * below use this field.
         */
        private VideoPreviewActivity2 activity;

        public HighQualityDownloadCallback(VideoPreviewActivity2 activity) {
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void onCompleted() {
            StorageCheckUtil.logIfEnabled("VideoPreview2", "download hight quality video success!");
        }

        @Override
        public void onError(Throwable e) {
            StorageCheckUtil.logIfEnabled("VideoPreview2", "download hight quality video failed! message:" + e.getMessage());
            // The toast uses the application context, so it shows even without the activity; the
            // arc is reset to 0 only if the activity and arc remain.
            showToast(App.getInstance(), R.string.bw, Toast.LENGTH_SHORT);
            if (activity != null && activity.loadingArc != null) {
                activity.loadingArc.setProgress(0);

            }
        }

        @Override
        public void onNext(DownloadState downloadState) {
            // Only status 1 updates the arc; updates with any other status are ignored.
            if (activity != null && activity.loadingArc != null && downloadState.getStatus() == 1) {
                activity.loadingArc.setProgress(downloadState.getProgress());
                String message = "progress:" + downloadState.getProgress();
                StorageCheckUtil.logIfEnabled("VideoPreview2", message);
            }
        }
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing state extra counts as disabled. The toast appears only when Wi-Fi went
                // off while some other connection remains.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED && NetworkUtils.isNetworkConnected(context)) {
                    LogUtil.info("VideoPreview2", "wifi_state_disabled");
                    showToast(context, R.string.dg, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After the screen closes, types 8 and 10 open CreationActivity and type 9 opens
        // MainActivity with source 0 and start_activity 6; other types only finish.
        if (8 == launchType ||
                10 == launchType) {
            CreationActivity.start(this, 1);
        } else if (9 == launchType) {
            Bundle args = new Bundle();
            args.putInt("extra_source", 0);
            args.putInt("start_activity", 6);
            MainActivity.start(this, args, true);
        }
    }
}
