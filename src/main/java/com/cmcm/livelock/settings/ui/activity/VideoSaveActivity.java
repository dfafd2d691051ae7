/*
 * Shows a recorded video's thumbnail with a description field and two actions: one returns to the
 * preview screen, and the other uploads the video, asking the user to log in first if needed.
 * readIntent fills videoInfo, source and videoSizeMb and registers on the default EventBus, so a
 * successful login delivered to onEventMainThread starts the upload. startSave subscribes to
 * VideoUploadManager.uploadVideo on the main thread and drives the progress widgets from each
 * result. When progress reaches 100 with status 1 it stores the published video's records, and on
 * completion or error it forwards to VideoPreviewActivity2 with a finish state. saveSubscription
 * holds the single running upload; cancelSave unsubscribes it and resets the progress UI, and
 * onDestroy calls it before unregistering from the bus.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.community.manager.CommunityVideoLoaderManager;
import com.cmcm.livelock.community.video.CommunityException;
import com.cmcm.livelock.upload.model.VideoUploadResult;
import com.cmcm.livelock.upload.manager.VideoUploadManager;
import com.cmcm.livelock.login.FacebookLoginManager;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.state.LoginStatus;
import com.cmcm.livelock.report.CreationReport;
import com.cmcm.livelock.report.LoginReport;
import com.cmcm.livelock.report.UploadReport;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.cover.widget.ProgressHoverButton;
import com.cmcm.livelock.util.image.DialogHelper;

import de.greenrobot.event.EventBus;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;

/**
 * Video save page
 */
public class VideoSaveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "extra_key_video_info" extra and may be null, in which case no thumbnail is
     * loaded and startSave only shows a toast. After a successful publish it is replaced by the
     * record looked up by the new server video id.
     */
    private VideoInfo videoInfo;

    /**
     * Value of the "extra_source" extra, 0 when absent, passed unchanged to every CreationReport
     * call and every VideoPreviewActivity2 launch.
     */
    private int source;

    private ProgressHoverButton progressButton;

    private TextView statusText;

    private EditText descriptionInput;

    private FacebookLoginManager loginHelper;

    /**
     * Handle of the current upload. While it is non-null and not unsubscribed, an upload is
     * running, and the publish button only reveals its progress instead of starting another.
     */
    private Subscription saveSubscription;

    /**
     * Shown and hidden together with progressButton and statusText by setProgressVisible.
     */
    private View progressContainer;

    /**
     * videoSize of Mb
     */
    private int videoSizeMb = 0;

    /**
     * readIntent must run before initViews, because initViews reads videoInfo to load the
     * thumbnail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        readIntent();
        initViews();
    }

    private void initViews() {
        VolleyImageView imageView = (VolleyImageView) findViewById(R.id.fj);
        // Without a video, the image view is left without a URL.
        if (videoInfo != null) {
            imageView.setImageUrl(videoInfo.getVideoFrameUrl());
        }
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.ew);
        titleBar.setStyle(1);
        titleBar.setOnClickListener(this);
        progressButton = (ProgressHoverButton) findViewById(R.id.fo);
        statusText = (TextView) findViewById(R.id.fp);
        descriptionInput = (EditText) findViewById(R.id.fk);
        // Makes the enter key in the description field do nothing rather than fire an editor
        // action.
        disableEnterSubmit(descriptionInput);
        progressContainer = findViewById(R.id.fn);
        progressContainer.setOnClickListener(this);
        findViewById(R.id.fl).setOnClickListener(this);
        findViewById(R.id.fm).setOnClickListener(this);
    }

    /**
     * With no intent, a toast is shown and the media picker is opened, but the method still goes
     * on. In every case it creates the login manager and registers the activity on the default
     * EventBus, which onDestroy undoes.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(VideoSaveActivity.this, getString(R.string.af), Toast.LENGTH_SHORT).show();
            openMediaStore();
        } else {
            videoInfo = intent.getParcelableExtra("extra_key_video_info");
            source = intent.getIntExtra("extra_source", 0);
            if (videoInfo != null) {
                String videoLocalPath = videoInfo.getVideoLocalPath();
                if (TextUtils.isEmpty(videoLocalPath))
                    videoSizeMb = 0;
                else {
                    File file = new File(videoLocalPath);
                    if (file.exists()) {
                        // Gives the size in whole megabytes, rounded down: a 5,500,000-byte file
                        // gives 5,500,000 / 1,048,576 = 5. A missing path or a missing file leaves
                        // 0. The value is only used in UploadReport calls.
                        videoSizeMb = (int) file.length() / (1024 * 1024);
                    } else {
                        videoSizeMb = 0;
                    }
                }
            }
        }
        loginHelper = new FacebookLoginManager(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Handles the login result event.
     */
    public void onEventMainThread(LoginStatus loginStatus) {
        // Only event 0 triggers an upload; other events are ignored. Extra 100002 is the same
        // value onClick passes as the last argument of loginHelper.login, and it causes an extra
        // login report before the upload starts.
        if (loginStatus.getEvent() == 0) {
            if (loginStatus.getExtra() == 100002) {
                LoginReport.report((byte) 4);
            }
            startSave();
        }
    }

    @Override
    protected void onDestroy() {
        // cancelSave unsubscribes any running upload, so its callbacks are no longer delivered
        // once the activity is gone.
        super.onDestroy();
        cancelSave();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reports the tap and returns to the preview with finish state 8, the same state used
            // for a failed upload and a confirmed exit, without uploading anything.
            case R.id.fl://save button
                CreationReport.report(source, (byte) 9,
                        0, 0, "", (short) 0);
                VideoPreviewActivity2.startForResult(this, source,
                        8, videoInfo, 1000);
                break;
            case R.id.fm://publication button
                CreationReport.report(source, (byte) 10,
                        0, 0, "", (short) 0);
                Account account = Account.getInstance();
                // When not logged in, only the login flow starts here. The upload begins later,
                // from onEventMainThread, when the login event arrives.
                if (!account.isLoggedIn()) {
                    LoginReport.report((byte) 2);
                    loginHelper.login(this, true, true, 100002);
                } else {
                    // If an upload is already running, its progress is only made visible again.
                    // Calling startSave would cancel it and start over.
                    if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
                        setProgressVisible(true);
                    } else {
                        startSave();
                    }
                }
                break;
            case R.id.mf:
                confirmExit();
                break;
            default:
                break;
        }
    }

    /**
     * Consumes the enter key so that it does not trigger an editor action.
     *
     * @param editText
     */
    public static void disableEnterSubmit(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a non-null event carrying KEYCODE_ENTER is consumed by returning true. IME
                // action buttons usually arrive with a null event, so they return false and keep
                // their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void openMediaStore() {
        Intent intent = new Intent(VideoSaveActivity.this, VideoMediaStoreActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing picker instance and closes the
        // activities above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Needs videoInfo to be non-null. Any earlier subscription is cancelled first, so at most one
     * upload runs and its progress UI starts from reset. Results are observed on the main thread
     * so the callbacks can touch views directly.
     */
    private void startSave() {
        if (videoInfo == null) {
            Toast.makeText(this, R.string.g2, Toast.LENGTH_SHORT).show();
            return;
        }
        cancelSave();
        String description = descriptionInput.getText().toString();
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        saveSubscription = VideoUploadManager.uploadVideo(videoInfo.getVideoLocalPath(),
                videoInfo.getVideoFrameUrl(), description)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VideoUploadResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        setProgressVisible(true);
                    }

                    @Override
                    public void onCompleted() {
                        // Normal completion hides the progress, returns to the preview with finish
                        // state 9 and shows the success toast. No upload report is sent here,
                        // because onNext already sent it.
                        setProgressVisible(false);
                        VideoPreviewActivity2.startForResult(VideoSaveActivity.this, source,
                                9, videoInfo, 1000);
                        Toast.makeText(VideoSaveActivity.this, getString(R.string.g3), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        int finishState;
                        // CommunityException code 9 is handled like success: it is reported as
                        // result 1, shows the success toast and uses finish state 9. Any other
                        // code, or any other exception reported with code -1, sends its message,
                        // shows the failure toast and uses state 8.
                        if (e instanceof CommunityException) {
                            CommunityException ex = (CommunityException) e;
                            if (ex.getCode() == 9) {
                                UploadReport.reportUpload(1, videoSizeMb);
                                Toast.makeText(VideoSaveActivity.this, getString(R.string.g3), Toast.LENGTH_SHORT).show();
                                finishState = 9;
                            } else {
                                UploadReport.reportUpload(ex.getCode(), videoSizeMb, ex.getMessage());
                                Toast.makeText(VideoSaveActivity.this, getString(R.string.g2), Toast.LENGTH_SHORT).show();
                                finishState = 8;
                            }
                        } else {
                            UploadReport.reportUpload(-1, videoSizeMb, e.getMessage());
                            Toast.makeText(VideoSaveActivity.this, getString(R.string.g2), Toast.LENGTH_SHORT).show();
                            finishState = 8;
                        }
                        setProgressVisible(false);
                        resetProgress();
                        VideoPreviewActivity2.startForResult(VideoSaveActivity.this, source, finishState,
                                videoInfo, 1000);
                        cancelSave();
                    }

                    @Override
                    public void onNext(VideoUploadResult uploadResult) {
                        // Each emission updates the bar and the percentage text. Only the item
                        // with progress 100 and status 1 stores anything.
                        updateProgress(uploadResult.progress);
                        if (uploadResult.progress == 100 && uploadResult.status == 1) {
                            //publish successfully
                            VideoInfo networkVideoInfo = new VideoInfo();
                            networkVideoInfo.setVideoId(uploadResult.videoId);
                            networkVideoInfo.setVideoDownloadUrl(uploadResult.url);
                            networkVideoInfo.setUploadUrl(uploadResult.url);
                            networkVideoInfo.setCategoryId(Category.COMMUNITY_VERSION);
                            networkVideoInfo.setEncryptedVersion(0);
                            networkVideoInfo.setVideoLocalPath(uploadResult.localPath);
                            networkVideoInfo.setVideoFrameUrl(uploadResult.frameUrl);
                            networkVideoInfo.setVideoFileMd5(uploadResult.md5);
                            
                            CommunityVideoLoaderManager.getInstance().saveVideoInfo2(networkVideoInfo);
                            
                            // The author fields of the extra info come from the current Account
                            // singleton at the moment of publishing.
                            CommunityExtraInfo extraInfo = new CommunityExtraInfo();
                            extraInfo.setVideoId(uploadResult.videoId);
                            extraInfo.setTitle(uploadResult.description);
                            extraInfo.setCreateTime(uploadResult.createTime);
                            extraInfo.setTimeDiff(0);
                            Account account = Account.getInstance();
                            extraInfo.setUserId(account.userId);
                            extraInfo.setAvatar(account.getAvatar());
                            extraInfo.setNickname(account.getNickname());
                            
                            CommunityExtraInfoManager.getInstance().saveExtraInfo2(extraInfo);
                            // Links the local-path record to the new server id, then reloads
                            // videoInfo by that id, so later preview launches carry the published
                            // record.
                            VideoInfoModel.getInstance().updateVideoIdByLocalPath(networkVideoInfo);
                            videoInfo = VideoInfoModel.getInstance().getVideoInfoById(uploadResult.videoId);
                            UploadReport.reportUpload(1, videoSizeMb);
                        }
                    }
                });
    }

    private void updateProgress(int progress) {
        progressButton.setProgress(progress);
        // R.string.ec is used as a format string with the integer percentage; progress 42 fills
        // its placeholder with 42.
        String text = String.format(statusText.getContext().getString(R.string.ec), progress);
        statusText.setText(text);
    }

    private void setProgressVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the widgets keep their layout space while hidden.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        progressButton.setVisibility(visibility);
        statusText.setVisibility(visibility);
        progressContainer.setVisibility(visibility);
    }

    private void resetProgress() {
        statusText.setText(R.string.e9);
        progressButton.setProgress(0);
    }

    /**
     * Works when no upload exists or the upload has already ended; in those cases only the
     * progress UI is hidden and reset.
     */
    private void cancelSave() {
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
        }
        setProgressVisible(false);
        resetProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to loginHelper, including results of the preview
        // launched with request code 1000.
        loginHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void confirmExit() {
        // The positive answer returns to the preview with finish state 8 and cancels any upload.
        // Only onPositive is overridden, so dismissing the dialog keeps the user on this screen.
        DialogHelper.showMessageDialog(this, getString(R.string.bq), new DialogHelper.DialogActionAdapter() {
            @Override
            public void onPositive() {
                VideoPreviewActivity2.startForResult(VideoSaveActivity.this, source,
                        8, videoInfo, 1000);
                cancelSave();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it goes through the same confirmation dialog
        // as the title bar's exit action.
        confirmExit();
    }
}
