/*
 * Shows a swipe-back, full-screen preview of one or more videos in a pager. From it the user can
 * play or pause the video, toggle its favorite state, delete it, open a blurred lock-cover
 * preview, or set it as the lock-screen video. When the file is missing or its md5 does not match,
 * the activity binds to a download service over IPC, and the service's listener callbacks are
 * posted to the main thread to reveal the pager. The field currentVideoId is the shared cursor
 * that page changes, clicks, player lookups and reports all key on. Delete returns result code 100
 * and set-as-lock-screen returns 101, each carrying the VideoInfo back to the caller.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.extra.VolleyImageView;
import com.android.volley.extra.h;
import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.device.MainThreadRunner;
import com.cmcm.livelock.download.DownloadVideoService;
import com.cmcm.livelock.download.ipc.IDownloadVideo;
import com.cmcm.livelock.download.ipc.IDownloadVideoListener;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.report.CollectionPageReport;
import com.cmcm.livelock.report.DiscoverPageReport;
import com.cmcm.livelock.report.HistoryPageReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.adapter.VideoPreviewPagerAdapter;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;
import com.cmcm.livelock.ui.cover.panel.BasePanel;
import com.cmcm.livelock.ui.cover.panel.PanelController;
import com.cmcm.livelock.ui.cover.widget.ProgressHoverButton;
import com.cmcm.livelock.ui.widget.TopBufferBar;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.Md5Utils;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.blur.BlurCallback;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.cmcm.livelock.util.blur.EmptyBlurCallback;
import com.cmcm.livelock.util.image.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnClickListener lets a single onClick switch handle the buttons, the title bar, the
 * progress button and taps on the root layout.
 */
public class VideoPreviewActivityOld extends SwipeBackActivity implements View.OnClickListener {

    private static final String TAG = "VideoPreview_Old";

    /**
     * readIntentExtras reads the list key first. Only when it is missing does it build a one-item
     * list from the single-info key or from a lookup by the id key.
     */
    private static final String EXTRA_VIDEOS = "extra_videos";
    private static final String EXTRA_VIDEO_ID = "extra_video_id";
    private static final String EXTRA_VIDEO_INFO = "extra_video_info";
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_TYPE = "extra_type";
    /**
     * The same result key carries the video back for both result code 100 (delete) and result code
     * 101 (set as lock screen).
     */
    private static final String RESULT_DELETED_VIDEO_INFO = "result_delete_video_info";

    /**
     * These values select behaviour. Category (1) enables DiscoverPageReport and auto-play when a
     * download starts. History (2) enables HistoryPageReport. My-videos (4) makes delete also
     * remove the model entry and the file. Any other value, including the default 0, turns on none
     * of these.
     */
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_HISTORY = 2;
    private static final int TYPE_MY_VIDEOS = 4;

    private TitleBarLayout titleBar;
    private TopBufferBar bufferBar;
    private View bottomView;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView middleButton;
    private View loadingView;
    private VolleyImageView previewImage;
    private ViewPager viewPager;
    private TextView networkText;
    private ProgressHoverButton progressButton;
    private TextView progressText;

    /**
     * Pager positions are indexes into this list: onPageSelected and currentVideoInfo both call
     * videoList.get with an adapter index. The list is cleared and set to null in onDestroy.
     */
    private List<VideoInfo> videoList;
    private String currentVideoId;
    private VideoPreviewPagerAdapter pagerAdapter;

    /**
     * This value is passed to every CollectionPageReport call. onStop resets it to 0, so reports
     * sent after the activity returns to the foreground carry 0.
     */
    private int fromSource;
    /**
     * Set by the middle button. It makes the download listener's onStart start playback for
     * non-category types as well.
     */
    private boolean autoApply;
    private int videoType;
    /**
     * Set to true in onServiceConnected. While it is false, needsDownload records the video in
     * pendingVideo, and startDownloadPreview binds only when a pending video exists.
     */
    private boolean serviceBound;
    /**
     * The video needsDownload marked for download. unbindDownloadService cancels its download
     * before unbinding.
     */
    private VideoInfo pendingVideo;
    /**
     * Set to true by the listener's onStart and to false by showCurrentImage. refreshCover uses it
     * to choose between capturing a pager frame and blurring the still preview image.
     */
    private boolean downloadFinished = false;
    private IDownloadVideo downloadService;

    private PanelController lockCoverView;
    private ViewGroup rootLayout;
    private HistoryPageReport statsReporter;
    private DiscoverPageReport categoryStatsReporter;

    /**
     * Registering the listener before calling startDownload means it is already in place when the
     * download of currentVideoId begins. A null proxy skips both calls.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            downloadService = IDownloadVideo.Stub.asInterface(service);
            if (downloadService != null) {
                try {
                    downloadService.registerListener(downloadListener);
                    downloadService.startDownload(currentVideoId);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Set to true when binding starts and to false in the listener's onStart. While it is true,
     * taps on the root layout do not toggle playback.
     */
    private boolean downloading = false;
    /**
     * Set to true when startPreview finds a player and to false in onPreviewEnd. While it is true,
     * the middle button calls setPreviewPaused(true) instead of restarting the preview.
     */
    private boolean previewing = false;
    /**
     * Binder callbacks may arrive off the main thread. Every view change is therefore posted
     * through MainThreadRunner, while the onComplete body runs on the calling thread.
     */
    private IDownloadVideoListener downloadListener = new IDownloadVideoListener.Stub() {
        @Override
        public void onStart() {
            // Hides the loading view and the still frame, then attaches the adapter so the pager
            // builds its pages. Playback then starts directly for category videos, or when the
            // middle button set autoApply.
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    downloadFinished = true;
                    reportCategoryStatus((byte) 4);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                    if (previewImage != null) {
                        previewImage.setVisibility(View.INVISIBLE);
                    }
                    if (viewPager != null) {
                        viewPager.setAdapter(pagerAdapter);
                    }
                    downloading = false;
                    if (videoType == TYPE_CATEGORY || autoApply) {
                        startPreview();
                    }
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            // Each posted update sets the hover button and, only while the text is visible, a
            // label such as "42%" for a progress of 42.
            LogUtil.info(TAG, "onDownloading; " + progress);

            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (progressButton != null) {
                        progressButton.setProgress(progress);
                    }
                    if (progressText != null && progressText.getVisibility() == View.VISIBLE) {
                        progressText.setText(progress + "%");
                    }
                }
            });
        }

        @Override
        public void onError(int errorno) {
        }

        @Override
        public void onComplete(String msg) {
            reportCategoryStatus((byte) 3);
            LogUtil.info(TAG, "onStart; " + msg);
        }
    };

    /**
     * A null activity does nothing. The request code lets the caller receive result codes 100 and
     * 101, each with the video under RESULT_DELETED_VIDEO_INFO.
     */
    public static void start(Activity activity, int from, int type, VideoInfo video, int requestCode) {
        if (activity != null) {
            final Intent intent = new Intent(activity, VideoPreviewActivityOld.class);
            intent.putExtra(EXTRA_VIDEO_INFO, video);
            intent.putExtra(EXTRA_FROM, from);
            intent.putExtra(EXTRA_TYPE, type);
            ActivityLauncher.startActivityForResultSafely(activity, intent, requestCode);
        }
    }

    /**
     * Extras must be read before initViews, because the pager adapter is built from videoList and
     * the title bar looks up currentVideoId. FLAG_KEEP_SCREEN_ON keeps the display awake for the
     * whole preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        readIntentExtras();
        initViews();
        LogUtil.info(TAG, "*******OLD**********");
    }

    /**
     * The type defaults to 0 when missing. When a single VideoInfo parcel is present, its id
     * overrides the id extra. Otherwise the model is queried by that id, and a null result leaves
     * the list empty.
     */
    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                videoList = extras.getParcelableArrayList(EXTRA_VIDEOS);
                currentVideoId = extras.getString(EXTRA_VIDEO_ID);
                fromSource = extras.getInt(EXTRA_FROM);
                videoType = extras.getInt(EXTRA_TYPE, 0);
                if (videoList == null) {
                    videoList = new ArrayList<>();
                    VideoInfo info;
                    if (extras.getParcelable(EXTRA_VIDEO_INFO) != null) {
                        info = extras.getParcelable(EXTRA_VIDEO_INFO);
                        currentVideoId = info == null ? currentVideoId : info.getVideoId();
                    } else {
                        info = VideoInfoModel.getInstance().getVideoInfoById(currentVideoId);
                    }
                    if (info != null) {
                        videoList.add(info);
                    }
                }
            }
        }
    }

    /**
     * The adapter is created here but not attached. syncPagerAdapter in onStart attaches it, and
     * so does the download listener's onStart.
     */
    private void initViews() {

        rootLayout = findViewById(R.id.el);
        rootLayout.setOnClickListener(this);

        titleBar = (TitleBarLayout) findViewById(R.id.ew);
        if (titleBar != null) {
            // The favorite icon at index 0 reflects the collected state stored in the model, not
            // the copy passed in the intent.
            VideoInfo currentVideo = VideoInfoModel.getInstance().getVideoInfoById(currentVideoId);
            if (currentVideo != null) {
                titleBar.setIconChecked(0, currentVideo.getCollected() == VideoInfo.COLLECTED);
            }
            titleBar.setOnClickListener(this);
        }

        bufferBar = findViewById(R.id.f8);
        bottomView = findViewById(R.id.f9);
        leftButton = findViewById(R.id.fa);
        rightButton = findViewById(R.id.fb);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        middleButton = findViewById(R.id.f_);
        middleButton.setOnClickListener(this);

        loadingView = findViewById(R.id.fc);
        progressButton = findViewById(R.id.fe);
        progressButton.setOnClickListener(this);
        progressText = findViewById(R.id.ff);
        networkText = findViewById(R.id.fd);
        previewImage = findViewById(R.id.f7);
        viewPager = findViewById(R.id.f6);
        pagerAdapter = new VideoPreviewPagerAdapter(this, videoList);
        // Only onPageSelected acts. It moves currentVideoId, so later player lookups, reports,
        // favorite, delete and set-as-lock-screen all target the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                VideoInfo videoInfo = videoList.get(position);
                currentVideoId = videoInfo.getVideoId();
                LogUtil.info(TAG, "onPageSelected : position = " + position + "videoInfo = " + videoInfo.getVideoId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns false for null, for LOCAL copies and for asset paths. An empty path is replaced by
     * one under filesDir named after the expected md5, and that path is saved to the model. An
     * existing file needs a download only when its md5 differs. A missing file always needs one.
     * For example, a video with an empty path and no file at filesDir/<md5> returns true and
     * becomes pendingVideo if the service is not bound.
     */
    public boolean needsDownload(VideoInfo videoInfo) {
        if (videoInfo == null || videoInfo.getLocalCopy() == VideoInfo.LOCAL) {
            return false;
        }
        String videoFilePath = videoInfo.getVideoLocalPath();
        final File file;
        if (TextUtils.isEmpty(videoFilePath)) {
            file = new File(App.getAppContext().getFilesDir(), videoInfo.getVideoFileMd5());
            videoFilePath = file.getAbsolutePath();
            videoInfo.setVideoLocalPath(videoFilePath);
            VideoInfoModel.getInstance().updateVideo(videoInfo);
            LogUtil.info(TAG, "file local path is empty: " + videoInfo.getVideoId());
        } else {
            file = new File(videoFilePath);
        }
        if (videoFilePath.startsWith("/android_asset")) {
            return false;
        }
        if (file.exists()) {
            // A file whose md5 does not match the expected one is stale and is downloaded again
            final String fileMd5 = Md5Utils.md5OfFile(file);
            // A null md5 for the file is replaced by an empty string, so equals is always called
            // on a non-null receiver.
            final boolean needDownload = !(fileMd5 == null ? "" : fileMd5).equals(videoInfo.getVideoFileMd5());
            if (needDownload) {
                // Once the service is bound, a mismatching file is neither deleted nor recorded
                // again as pending. The method still reports that a download is needed.
                if (!serviceBound) {
                    this.pendingVideo = videoInfo;
                    LogUtil.info(TAG, "videoFileMd5: " + videoInfo.getVideoFileMd5() + ", file md5: " + Md5Utils.md5OfFile(file));
                    file.delete();
                }
            }
            return needDownload;
        } else {
            if (!serviceBound) {
                this.pendingVideo = videoInfo;
            }
            LogUtil.info(TAG, "file not exists: " + videoInfo.getVideoId());
            return true;
        }
    }

    /**
     * Category videos go back through startDownloadPreview. Every type then shows the still frame,
     * which also clears downloadFinished so cover previews blur that image.
     */
    public void onDownloadDone() {
        if (videoType == TYPE_CATEGORY) {
            startDownloadPreview();
        }
        showCurrentImage();
    }

    /**
     * Category videos report the failure. The bars are then hidden and startPreview plays whatever
     * player the adapter already holds for the current id.
     */
    public void onDownloadFailed() {
        if (videoType == TYPE_CATEGORY) {
            reportCategoryStatus((byte) 6);
        }
        setBottomVisibility(View.INVISIBLE);
        startPreview();
    }

    private void setBottomVisibility(int visibility) {
        titleBar.setVisibility(visibility);
        bottomView.setVisibility(visibility);
    }

    /**
     * Clearing downloadFinished here makes refreshCover take the still image instead of a pager
     * frame.
     */
    private void showCurrentImage() {
        downloadFinished = false;
        previewImage.setVisibility(View.VISIBLE);
        VideoInfo currentVideo = currentVideoInfo();
        if (currentVideo != null) {
            previewImage.setImageUrl(currentVideo.getVideoFrameUrl());
        }
    }

    /**
     * Picks a label for Wi-Fi, 4G or 3G. Every other network type, including none, blanks the
     * text.
     */
    public void updateNetworkText() {
        NetworkType networkType = KinfocUtils.getNetworkType(this);
        switch (networkType) {
            case NETWORK_WIFI:
                networkText.setText(R.string.j8);
                break;
            case NETWORK_4G:
                networkText.setText(R.string.j7);
                break;
            case NETWORK_3G:
                networkText.setText(R.string.j6);
                break;
            default:
                networkText.setText("");
                break;
        }

    }

    /**
     * Binding happens only once. It needs both an unbound service and a pending video recorded by
     * needsDownload. Later calls just re-hide the bars, re-show the loading view and refresh the
     * network label.
     */
    public void startDownloadPreview() {
        setBottomVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        updateNetworkText();
        if (!serviceBound && pendingVideo != null) {
            downloading = true;
            bindDownloadService();
        }
    }

    /**
     * The id goes into the bind intent and is also passed to startDownload after connecting.
     * BIND_AUTO_CREATE creates the service if needed. Failures are printed, not thrown, and leave
     * downloading set to true.
     */
    private void bindDownloadService() {
        try {
            Intent serviceIntent
                    = new Intent(this, DownloadVideoService.class);
            serviceIntent.putExtra("extra_download_videoid", currentVideoId);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the service connects. Remote failures are printed.
     */
    private void cancelDownload(String vid) {
        if (downloadService != null) {
            try {
                downloadService.cancelDownload(vid);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs only after a connection. It cancels the pending video's download first, then unbinds.
     * Any exception, such as unbinding a connection that is not registered, is printed and
     * ignored.
     */
    private void unbindDownloadService() {
        if (serviceBound) {
            try {
                if (pendingVideo != null) {
                    cancelDownload(pendingVideo.getVideoId());
                }
                unbindService(serviceConnection);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reattaches the adapter each time the activity becomes visible and restores the page for
     * currentVideoId. Once the adapter has been released, this does nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        syncPagerAdapter();
    }

    /**
     * Releases the adapter's players and closes the cover when the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pagerAdapter != null) {
            pagerAdapter.releasePlayers();
        }
        hideCover();
        fromSource = 0;
    }

    /**
     * Back first closes an open cover preview, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (lockCoverView != null && lockCoverView.isShown()) {
            hideCover();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restores the title bar and bottom bar that showing the cover hid.
     */
    private void hideCover() {
        if (lockCoverView != null) {
            lockCoverView.hide();
            setBottomVisibility(View.VISIBLE);
        }
    }

    /**
     * indexOfVideo returns -1 for an unknown id, in which case the pager keeps its default page.
     */
    private void syncPagerAdapter() {
        if (viewPager != null && pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            int position = pagerAdapter.indexOfVideo(currentVideoId);
            if (position != -1) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * The left button sets the lock screen, downloading first if needed. The right button opens
     * the cover preview, the middle button plays, and the progress button finishes with
     * RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mf:
                finish();
                break;
            case R.id.fa:
                if (needsDownload(currentVideoInfo())) {
                    startDownloadPreview();
                } else {
                    setAsLockScreen();
                }
                break;
            case R.id.fb:
                showCoverPreview();
                break;
            case R.id.mr:
                onDeleteClick();
                break;
            case R.id.el:
                if (downloading || pagerAdapter == null) {
                    break;
                }
                // When h returns true, setPreviewPaused(false) runs and the bars are shown.
                // Otherwise setPreviewPaused(true) runs and they are hidden.
                com.android.a.b_2 player = pagerAdapter.getPlayer(currentVideoId);
                if (player != null) {
                    boolean check = player.h();
                    if (check) {
                        setPreviewPaused(false);
                    } else {
                        setPreviewPaused(true);
                    }
                }
                break;
            case R.id.f_:
                // Marking autoApply means a download started by this tap begins playback as soon
                // as the listener's onStart runs.
                autoApply = true;
                VideoInfo currentVideo = currentVideoInfo();
                if (needsDownload(currentVideo)) {
                    startDownloadPreview();
                } else if (previewing) {
                    setPreviewPaused(true);
                } else {
                    startPreview();
                    //report
                    reportStatus((byte) 5);
                    reportCategoryStatus((byte) 8);
                }
                break;
            case R.id.fe:
                reportCategoryStatus((byte) 5);
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.mt:
                onCategoryClick();
                break;
        }
    }

    /**
     * checked is true when the video is not yet collected, so each tap flips the state. The icon
     * is updated before the model, and the play list is refreshed afterwards.
     */
    private void onCategoryClick() {
        VideoInfo currentVideo = VideoInfoModel.getInstance().getVideoInfoById(currentVideoId);
        if (currentVideo != null) {
            final boolean checked = currentVideo.getCollected() == VideoInfo.NOT_COLLECTED;
            titleBar.setIconChecked(0, checked);
            if (checked) {
                VideoInfoModel.getInstance().collectVideo(currentVideo);
            } else {
                VideoInfoModel.getInstance().uncollectVideo(currentVideo);
            }
            PlayListManager.getInstance().refreshIfCollectionChanged();
            reportCategoryStatus((byte) 11);
        }
    }

    /**
     * The reports run even when no current video exists. The video's category is stored, and a
     * remaining time and end time are set: 72 hours (259200000 ms = 72 × 3600000) for category 0
     * with an id other than "0", otherwise 24 hours (86400000 ms). The adapter is released before
     * the refresh broadcast.
     */
    private void setAsLockScreen() {
        //report
        reportStatus((byte) 6);
        reportCategoryStatus((byte) 9);
        final VideoInfo currentVideo = currentVideoInfo();
        if (currentVideo == null) {
            SystemInfoLogger.writeLog(TAG, "Set LockScreen Failed !!!!");
            return;
        }
        final String currentId = currentVideo.getVideoId();
        VideoInfoModel.getInstance().setCurrentVideo(currentVideo);
        VideoInfoModel.getInstance().addFirstShowTimeForce(currentId,
                System.currentTimeMillis());
        CollectionPageReport.report((byte) 6,
                fromSource, currentId);
        final LockerSettings settings = LockerSettings.getInstance();
        final PlayListManager playListManager = PlayListManager.getInstance();
        playListManager.preparePlayList(true, false);
        final int categoryId = currentVideo.getCategoryId();
        settings.setManualSetLockScreenCategory(categoryId);
        final int serviceDelay = 100;
        long plusDelay = 0;
        // The user's own video stays for 72 hours, a category video for 24 hours
        if (categoryId == 0 && !TextUtils.equals("0", currentId)) {
                final long cutoff = 259200000L;
                settings.setCurrentVideoRemainTime(cutoff);
                settings.setCurrentVideoPlayEndTime(System.currentTimeMillis() + cutoff);
                StorageCheckUtil.logIfEnabled("PlayListManager", "set self video, after 72h, switch");
        } else {
            final long cutoff = 86400000L;
            settings.setCurrentVideoRemainTime(cutoff);
            settings.setCurrentVideoPlayEndTime(System.currentTimeMillis() + cutoff);
            StorageCheckUtil.logIfEnabled("PlayListManager", "set category video, after 24h, switch");
        }
        releaseAdapter();
        sendRefreshBroadcast();

        // Mode 0 starts the locker service and delays the finish by 100 ms. Any other mode posts
        // it with a delay of 0, so it runs after the current message.
        final Context context = this;
        final PrefsStore prefs = PrefsStore.getInstance(context);
        final int lockScreenMode = prefs.getLiveLockScreenMode();
        if (lockScreenMode == 0) {
            LockerService.startLockerServiceForce(App.getInstance());
            plusDelay = serviceDelay;
        }
        // The final local currentVideo keeps the video for the delayed finish, because
        // currentVideoInfo returns null once the adapter has been released. The buttons stay
        // hidden for the rest of the delay.
        setButtonsVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult(101, currentVideo);
            }
        }, plusDelay);
    }

    /**
     * Runs only for the history type. One reporter is created lazily and reused, and each report
     * carries the current player's duration or 0.
     */
    private void reportStatus(byte action) {
        if (videoType == TYPE_HISTORY) {
            if (statsReporter == null) {
                statsReporter = new HistoryPageReport();
            }
            statsReporter.setAction(action)
                    .setVideoTime(currentDuration())
                    .setVideoId(currentVideoId)
                    .report(true);
        }
    }

    /**
     * Runs only for the category type. Its lazily created reporter is filled the same way as
     * reportStatus's.
     */
    private void reportCategoryStatus(byte action) {
        if (videoType == TYPE_CATEGORY) {
            if (categoryStatsReporter == null) {
                categoryStatsReporter = new DiscoverPageReport();
            }
            categoryStatsReporter.setAction(action)
                    .setVideoTime(currentDuration())
                    .setVideoId(currentVideoId)
                    .report(true);
        }
    }

    /**
     * Returns 0 when the adapter is released or has no player for currentVideoId.
     */
    private int currentDuration() {
        int duration = 0;
        if (pagerAdapter != null  && pagerAdapter.getPlayer(currentVideoId) != null) {
            com.android.a.b_2 player = pagerAdapter.getPlayer(currentVideoId);
            if (player != null) {
                duration = player.a().getDuration();
            }
        }
        return duration;
    }

    /**
     * Sent through the application context, with flags asking the receiver to force-start its
     * service and to mark the action as user-initiated.
     */
    private void sendRefreshBroadcast() {
        final Intent intent = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        intent.putExtra("extra_force_start_service", true);
        intent.putExtra("extra_user_initiative", true);
        App.getInstance().sendBroadcast(intent);
    }


    /**
     * Only the positive button deletes. Negative and dismiss do nothing.
     */
    private void onDeleteClick() {
        DialogHelper.showCountDialog(this, 1, new DialogHelper.DialogActionListener() {
            @Override
            public void onPositive() {
                deleteVideo();
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onDismiss2() {

            }
        });
    }

    /**
     * Only my-videos removes the model entry and the local file. Other types just return result
     * code 100 so the caller can drop the item. finish only schedules the close, so reportStatus
     * afterwards still runs.
     */
    private void deleteVideo() {
        final VideoInfo currentVideo = currentVideoInfo();
        if (currentVideo == null) {
            SystemInfoLogger.writeLog(TAG, "DELETE Failed !!!!");
            return;
        }
        if (videoType == TYPE_MY_VIDEOS) {
            VideoInfoModel.getInstance().deleteVideo(currentVideo);
            final File videoFile = new File(currentVideo.getVideoLocalPath());
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
        //report
        CollectionPageReport.report((byte) 7,
                fromSource, currentVideo.getVideoId());
        finishWithResult(100, currentVideo);
        reportStatus((byte) 7);
    }

    /**
     * Every result carries the video under RESULT_DELETED_VIDEO_INFO, whatever the code.
     */
    private void finishWithResult(int result, VideoInfo videoInfo) {
        final Intent intent = new Intent();
        intent.putExtra(RESULT_DELETED_VIDEO_INFO, videoInfo);
        setResult(result, intent);
        finish();
    }

    /**
     * Maps currentVideoId to an adapter index and then to the list entry. It returns null after
     * the adapter is released, for an unknown id, or for an index outside the list.
     */
    private VideoInfo currentVideoInfo() {
        VideoInfo video = null;
        if (pagerAdapter != null) {
            int currentPos = pagerAdapter.indexOfVideo(currentVideoId);
            if (currentPos != -1 && currentPos < videoList.size()) {
                video = videoList.get(currentPos);
            }
        }
        return video;
    }

    /**
     * The panel is built once on the root layout. Closing it and picking another video both just
     * hide it.
     */
    private void showCoverPreview() {
        //report
        CollectionPageReport.report((byte) 8, fromSource, currentVideoId);
        reportStatus((byte) 8);
        reportCategoryStatus((byte) 10);
        if (lockCoverView == null) {
            lockCoverView = new PanelController(rootLayout, false);
            lockCoverView.setListener(new BasePanel.Listener() {
                @Override
                public void onClose() {
                    hideCover();
                }

                @Override
                public void onVideoChanged(VideoInfo videoInfo) {
                    hideCover();
                }
            });
        }
        refreshCover();
    }

    /**
     * The cover appears only when the blur result arrives, showing whichever video is current at
     * that moment. After the listener's onStart, a pager frame is captured; otherwise the still
     * image is blurred.
     */
    private void refreshCover() {
        BlurCallback blurCallback = new EmptyBlurCallback() {
            @Override
            public void onBlurResult(Bitmap blurBitmap, int errorCode) {
                if (lockCoverView != null) {
                    lockCoverView.setBlurBitmap(blurBitmap);
                    lockCoverView.show(currentVideoInfo(), true);
                    setBottomVisibility(View.INVISIBLE);
                }
            }
        };
        if (!downloadFinished) {
            loadCoverBitmap(blurCallback);
        } else if (pagerAdapter != null) {
            pagerAdapter.captureFrame(viewPager.getCurrentItem(), true,
                    blurCallback);
        }
    }

    /**
     * Uses the preview image's bitmap when its drawable is a BitmapDrawable holding one. Otherwise
     * the frame is fetched from the network.
     */
    private void loadCoverBitmap(final BlurCallback callback) {
        if (previewImage != null) {
            Bitmap bitmap = null;
            Drawable drawable = previewImage.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            if (bitmap == null) {
                loadCoverFromNetwork(callback);
            } else {
                BlurHelper.blurAsyncDefault(bitmap, callback);
            }
        }
    }

    /**
     * The frame URL is requested at the preview view's current size and scale type. A loaded
     * bitmap is blurred. A Throwable, or the absence of a current video, sends a null bitmap with
     * error code 1, and the cover still opens without a blur.
     */
    private void loadCoverFromNetwork(final BlurCallback callback) {
        VideoInfo video = currentVideoInfo();
        if (video != null) {
            h.a(this).a(video.getVideoFrameUrl(), previewImage.getWidth(),
                    previewImage.getHeight(),
                    previewImage.getScaleType(), new h.a_2() {
                        @Override
                        public void a(Bitmap response) {
                            BlurHelper.blurAsyncDefault(response, callback);
                        }

                        @Override
                        public void a(Throwable throwable) {
                            if (callback != null) {
                                callback.onBlurResult(null, 1);
                            }
                        }
                    });
        } else if (callback != null) {
            callback.onBlurResult(null, 1);
        }
    }

    private void setButtonsVisibility(int visibility) {
        leftButton.setVisibility(visibility);
        rightButton.setVisibility(visibility);
        middleButton.setVisibility(visibility);
    }

    /**
     * The bars are hidden even when no player exists. A found player gets the video's start time
     * through a and true through b, and its a() result drives the buffer bar. History-type videos
     * are added to history, and a report is sent regardless.
     */
    private void startPreview() {
        setBottomVisibility(View.INVISIBLE);
        VideoInfo currentVideo = currentVideoInfo();
        if (currentVideo != null) {
            if (pagerAdapter != null && pagerAdapter.getPlayer(currentVideoId) != null) {
                com.android.a.b_2 player = pagerAdapter.getPlayer(currentVideoId);
                player.a(currentVideo.getStartTime());
                player.b(true);
                previewing = true;
                bufferBar.setController(player.a());
            }
            if (currentVideo.getVideoType() == VideoInfo.VIDEO_TYPE_HISTORY) {
                VideoInfoModel.getInstance().addToHistory(currentVideo);
            }
            CollectionPageReport.report((byte) 5,
                    fromSource, currentVideoId);
        }
    }

    /**
     * Passes the flag to the player's b, hiding the bars for true and showing them for false.
     * Nothing happens without a player.
     */
    private void setPreviewPaused(boolean paused) {
        if (pagerAdapter != null && pagerAdapter.getPlayer(currentVideoId) != null) {
            com.android.a.b_2 player = pagerAdapter.getPlayer(currentVideoId);
            player.b(paused);
            setBottomVisibility(paused ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Clearing previewing means the next middle-button tap goes through startPreview again instead
     * of pausing.
     */
    public void onPreviewEnd() {
        reportStatus((byte) 9);
        reportCategoryStatus((byte) 7);
        setPreviewPaused(false);
        previewing = false;
    }

    /**
     * Unbinding cancels any pending download. The adapter, list and pager references are then
     * dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDownloadService();
        releaseAdapter();
        videoList.clear();
        videoList = null;
        viewPager = null;
    }

    /**
     * Setting the adapter to null turns later player lookups, syncPagerAdapter and
     * currentVideoInfo into no-ops. Both setAsLockScreen and onDestroy rely on this.
     */
    private void releaseAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
    }
}
