/*
 * Records a video in pieces while the record button is held, then joins the pieces into one MP4
 * and opens VideoCropActivity on it. Once the camera permission is held, the views are bound, and
 * the camera opens when the TextureView surface exists. Each long press prepares a MediaRecorder
 * on the unlocked camera. Each release stops it and appends a checked Snippet. The confirm button,
 * or onTimeUpdate reaching musicLength, runs finishRecording, which waits for the last file's
 * metadata and then calls mergeSnippets to append all video tracks with either the recorded sound
 * or a cropped music track. The snippets list, state and lastSecond are shared by the recording,
 * deletion and time-display paths.
 */
package com.cmcm.livelock.media.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.a.d_2;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.device.MainThreadRunner;
import com.cmcm.livelock.media.camera.CameraHelper;
import com.cmcm.livelock.media.camera.CameraPermissionHelper;
import com.cmcm.livelock.report.CreationReport;
import com.cmcm.livelock.report.ShootReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.VideoCropActivity;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.image.DialogHelper;
import com.coremedia.iso.boxes.Container;
import com.google.android.exoplayer.util.Util;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own TextureView surface listener and its own click handler for the back,
 * confirm, switch and delete controls.
 */
public class NewRecordActivity extends AppCompatActivity
        implements TextureView.SurfaceTextureListener, View.OnClickListener {

    private static final String TAG = "RecordActivity";
    /**
     * Bit rate written into the camcorder profile: 4 × 1024 × 1024 = 4,194,304 bits per second,
     * replacing the profile's own value.
     */
    private static final int VIDEO_BIT_RATE = 4 * 1024 * 1024;

    /**
     * Values of state: WAITING with no snippets kept, RECORDING while a press is in progress,
     * PAUSED with at least one snippet kept; setUiState maps each to its button layout.
     */
    private static final int STATE_WAITING = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PAUSED = 2;

    /**
     * Snippets whose trimmed duration is under this many milliseconds are removed as soon as
     * addSnippet adds them.
     */
    private static final int SNIPPET_DURATION_THRESHOLD = 500;

    /**
     * Milliseconds cut from each measured press time to get a snippet's duration; a 1,200 ms press
     * counts as 950 ms.
     */
    private static final int DELETE_DELAY_MILLIS = 250;

    private static final String EXTRA_MUSIC_URL = "extra_music_url";
    private static final String EXTRA_ONLY_VIDEO = "extra_only_video";

    /**
     * Total kept duration in milliseconds that finishRecording needs before it merges; below it
     * only a toast is shown.
     */
    private static final int MIN_RECORD_SUCCESS_TIME = 3000;

    /**
     * Wait before the second lookup of the merged file's VideoData.
     */
    private static final long MAIN_THREAD_DELAY_MILLIS = 200L;
    /**
     * Poll period while waiting for the last snippet's duration metadata. The wait ends once the
     * tick counter passes MP4_PARSER_MAX_RETRY_TIME, that is at tick 11, about 1.2 seconds in,
     * because interval emits 0 after the first period.
     */
    private static final long UPDATE_RESOLUTION_FREQ_MILLIS = 100L;
    private static final int MP4_PARSER_MAX_RETRY_TIME = 10;


    /**
     * Path of the merged result, set at the start of every mergeSnippets call.
     */
    private String outputPath;
    private String outputFilePath; // 当前文件输出位置
    /**
     * Wall-clock time taken just after the recorder starts; pauseRecording measures the snippet
     * from it.
     */
    private long recordStartTime;
    /**
     * True only between the detector's long press and the matching up or cancel event, so a plain
     * tap never pauses anything.
     */
    private boolean longPressed;
    private GestureDetector gestureDetector;
    /**
     * Highest whole second shown so far. onTimeUpdate never shows less than this, and a deletion
     * resets it to 0 so the display can drop back.
     */
    private long lastSecond;

    /**
     * Built in openCamera from the 1080p profile with the chosen frame size and bit rate, then
     * given to each new MediaRecorder.
     */
    CamcorderProfile camcorderProfile;

    private TextureView textureView;
    private TopSnippetBar topSnippetBar;

    private Button recordButton;
    private TextView durationText;
    private ImageView backButton;
    private ImageView confirmButton;
    private ImageView switchCameraButton;

    /**
     * Created anew for each snippet in prepareRecorder and null when no recording is set up. While
     * it exists, the camera is unlocked for it.
     */
    private MediaRecorder mediaRecorder;
    private Camera camera;

    /**
     * One of the STATE_ values, read and written only through the synchronized getState and
     * setState.
     */
    private int state;

    /**
     * Which camera openCamera asks for. switchCamera flips it, and updateCameraOrientation resets
     * it from the facing the opened camera reports.
     */
    private boolean frontCamera;

    /**
     * Sensor orientation of the opened camera in degrees, passed to each recorder as its
     * orientation hint.
     */
    private int cameraOrientation;

    private SurfaceTexture surfaceTexture;

    /**
     * Latest TextureView size, used to choose the preview size in openCamera.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Set after mediaRecorder.start succeeds and cleared in stopRecording; pauseRecording only
     * acts while it is true.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private com.android.a.b_2 musicPlayer;

    /**
     * Set once permission is granted and the views are bound; until then the surface callback only
     * stores the surface.
     */
    private boolean cameraReady = false;

    private String resolution = "";

    /**
     * When true, the music file from the intent is used during recording and becomes the merged
     * audio track; when false, the recorded sound is kept. readIntentExtras overwrites this
     * default with the intent value, which is false when the extra is absent.
     */
    private boolean mOnlyVideo = true;

    /**
     * Kept snippets in recording order. Deletion always removes the last one, and the sum of their
     * durations drives the time display and the length checks.
     */
    private List<Snippet> snippets = new ArrayList<>(4);

    /**
     * Snippet being recorded; pauseRecording fills in its path and duration before it joins the
     * list.
     */
    private Snippet currentSnippet;

    private CameraPermissionHelper permissionChecker;
    private int sourceType;

    /**
     * Works together with the gesture detector on the record button: the detector's long press
     * starts recording, and the release after it pauses. Returning false leaves the event to the
     * button's own handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cleared on each new press so that an earlier long press cannot make this
                    // release pause.
                    longPressed = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (longPressed) {
                        longPressed = false;
                        pauseRecording();
                    }
                    break;
            }
            // Fed after the switch, so a down event has already cleared longPressed before the
            // detector starts timing a long press.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Set by the first delete tap while paused. A second delete tap then removes the last snippet,
     * and any other action clears it.
     */
    private boolean deletePending = false;
    private String mMusicLocalPath = "";
    /**
     * Seconds at which onTimeUpdate stops and finishes on its own; it stays 20 unless
     * getMusicLength reads the music file.
     */
    private float musicLength = 20.0f;
    private static final float DEFAULT_LENGTH = 20.0f;

    /**
     * Called by mergeSnippets only after the merged file is written and the snippet files are
     * deleted; it is not called when the write fails with an IOException.
     */
    public interface OnMergeListener {
        void onComplete();
    }

    private int snippetIndex = 0;

    /**
     * Parses the local path into a Uri and builds the source from the application context and an
     * ExoPlayer user-agent string.
     */
    private static com.android.a.b_2.g buildMediaSource(String fp){
        String userAgent = Util.getUserAgent(App.getInstance(), "livelocker-ExoPlayer");
        Uri uri = Uri.parse(fp);
        return new d_2(App.getInstance(), userAgent, uri);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceTexture = surface;
        if (cameraReady) {
            StorageCheckUtil.logIfEnabled(TAG,"onResume Camera");
            openCamera();
            prepareMusicPlayer();
            if (snippets.size() == 0) {
                setUiState(STATE_WAITING);
            } else {
                setUiState(STATE_PAUSED);
            }
            restartPreview();
        }

        // Binds the surface again to the camera openCamera just made; errors are only logged, and
        // the screen is left without a preview.
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (Exception e) {
                LogUtil.info(TAG, " error happend when suface available:" + e.getMessage());
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        LogUtil.info(TAG, "surface changed: w:" + width + " h:" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.info(TAG, "surface texture destoryed");
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen and screen-on flags are set before the layout is inflated; camera setup
        // waits for checkPermissions.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.aa);
        Intent intent = getIntent();
        if (intent != null) {
            // Source tag from the caller, passed on in reports and to the crop screen; onResume
            // reads it again.
            sourceType = intent.getIntExtra("extra_source", 0);
        }
        new ShootReport().setAction((byte) 2).report(true);
        checkPermissions();
    }

    /**
     * Runs once permission is available, either from onCreate or from the permission callback.
     * Views must be bound before readIntentExtras, since it writes to the duration text and the
     * snippet bar.
     */
    private void initializeRecorder() {
        bindViews();
        readIntentExtras();
        cameraReady = true;
        // A surface made while the permission was asked for got no callback, as the listener came
        // later; the camera is opened on it here.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    private void readIntentExtras() {
        // Each fresh setup starts on the front camera.
        frontCamera = true;

        // Shows 00:00 while snippets is still empty.
        onTimeUpdate(0L);

        Intent intent = getIntent();
        mOnlyVideo = intent.getBooleanExtra(EXTRA_ONLY_VIDEO,false);
        mMusicLocalPath = intent.getStringExtra(EXTRA_MUSIC_URL);
        // Placed after bindViews because topSnippetBar is null before it.
        topSnippetBar.setRecordActivity(this);
    }

    /**
     * Sets up at once when permission is held. Otherwise it asks for permission and sets up from
     * the callback when the result for request code 2 is granted; a refusal only logs, and the
     * screen gets no camera.
     */
    private void checkPermissions() {
        permissionChecker = new CameraPermissionHelper(this, new CameraPermissionHelper.PermissionResultCallback() {
            @Override
            public void onPermissionResult(int request_code, boolean isopen) {
                if (request_code == 2) {
                    if (isopen) {
                        StorageCheckUtil.logIfEnabled(TAG, " given permission");
                        initializeRecorder();
                    } else {
                        StorageCheckUtil.logIfEnabled(TAG, " not given permission");
                    }
                }
            }

        });
        if (permissionChecker.checkPermissions()) {
            StorageCheckUtil.logIfEnabled(TAG, " has permission");
            initializeRecorder();
        } else {
            StorageCheckUtil.logIfEnabled(TAG, " no permission");
            permissionChecker.requestPermissions();
        }
    }

    private void bindViews() {
        // The record button gets only the touch listener; the back, confirm, switch and delete
        // controls get the click handler.
        topSnippetBar = (TopSnippetBar) findViewById(R.id.er);
        textureView = (TextureView) findViewById(R.id.em);
        durationText = (TextView) findViewById(R.id.eo);
        recordButton = (Button) findViewById(R.id.es);
        // A long press starts a snippet, and a quick tap only shows the hint toast; both clear a
        // pending delete first.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                clearDeletePending();
                startRecording();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clearDeletePending();
                showHint();
                return false;
            }
        });
        recordButton.setOnTouchListener(touchListener);
        backButton = (ImageView) findViewById(R.id.eq);
        confirmButton = (ImageView) findViewById(R.id.ep);
        switchCameraButton = (ImageView) findViewById(R.id.et);

        textureView.setSurfaceTextureListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        findViewById(R.id.eu).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again here because onStop clears sourceType.
        Intent intent = getIntent();
        if (intent != null) {
            sourceType = intent.getIntExtra("extra_source", 0);
        }
        // A surface kept over the pause gets no new callback, so the camera and music player
        // released in onPause are made again here.
        if (cameraReady && camera == null && textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    public void onPause() {
        // A recording in progress is stopped without becoming a snippet: isRecording is cleared,
        // so the later release does not reach addSnippet. The camera and music player are freed
        // and rebuilt by onResume.
        super.onPause();
        StorageCheckUtil.logIfEnabled(TAG,"onPause Camera");
        stopRecording();
        releaseCamera();
        releaseMusicPlayer();
    }

    private void prepareMusicPlayer() {
        // Acts only in music mode. When the file is missing, the result is set to cancelled and
        // finish is called, and the lines below still run in this same call.
        if (mOnlyVideo) {
            if (!new File(mMusicLocalPath).exists()) {
                SystemInfoLogger.writeLog(TAG, "file not exists.");
                setResult(RESULT_CANCELED);
                finish();
            }
            LogUtil.info(TAG, "mMusicLocalPath: " + mMusicLocalPath);
            // The player is built on the music file, and one listener object is registered under
            // three listener types.
            musicPlayer = new com.android.a.b_2(buildMediaSource(mMusicLocalPath), true);
            com.android.a.c.b_2 listener = new com.android.a.c.b_2();
            musicPlayer.a((com.android.a.b_2.e) listener);
            musicPlayer.a((com.android.a.b_2.c_2) listener);
            musicPlayer.a((com.android.a.b_2.d_2) listener);
            musicPlayer.b();
            musicPlayer.a(false);
            musicPlayer.b(false);
        }
    }

    private void releaseMusicPlayer() {
        // The field becomes null, so syncMusicPosition and pauseRecording skip the player until
        // prepareMusicPlayer runs again.
        if (musicPlayer != null) {
            musicPlayer.c();
            musicPlayer = null;
        }
    }

    /**
     * Synchronized on the activity, together with setState, so every reader sees the last written
     * state.
     */
    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    public void showHint() {
        Toast.makeText(this, getString(R.string.d7), Toast.LENGTH_SHORT).show();
    }

    public void finishRecording() {
        // Entered from the confirm button and from onTimeUpdate at the music length. Under 3,000
        // ms of kept snippets it only restarts the preview. An empty list totals 0, so the merge
        // path always has at least one snippet, and currentSnippet has been set by startRecording.
        if (isTooShort()) {
            Toast.makeText(App.getInstance(), R.string.g1, Toast.LENGTH_SHORT).show();
            startPreviewSafely();
        } else {
            final MediaMetadataRetriever m = new MediaMetadataRetriever();
            // 轮询直到最后一个片段可以读出时长，或者超过重试次数
            final Observable<Long> ob = Observable.interval(UPDATE_RESOLUTION_FREQ_MILLIS, TimeUnit.MILLISECONDS)
                    .first(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long aLong) {
                            int val = 0;
                            try {
                                m.setDataSource(currentSnippet.path);
                                String voidTime = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                val = Integer.valueOf(voidTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Ends at the first readable positive duration, or when the counter
                            // passes 10. The merge runs either way, because the emitted value is
                            // not checked.
                            return val > 0 || aLong > MP4_PARSER_MAX_RETRY_TIME;
                        }
                    });
            // The merge and everything after it run on the main thread; the polling itself runs on
            // interval's default scheduler.
            ob.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    mergeSnippets(new OnMergeListener() {
                        @Override
                        public void onComplete() {
                            // The recorder is stopped again in case one is still open, and the
                            // buttons are briefly disabled before the crop screen opens.
                            stopRecording();
                            disableButtons();
                            LogUtil.info(TAG, "ok btn clicked");
                            // The media scan is sent first, and then the file's VideoData is
                            // looked up. On a miss it is tried once more after 200 ms, and a
                            // second miss returns to the preview instead of cropping.
                            if (outputPath != null) {
                                scanMedia(outputPath);
                                VideoData data = LockerFileUtils.getVideoData(outputPath);
                                if (data == null) {
                                    MainThreadRunner.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            VideoData data = LockerFileUtils.getVideoData(outputPath);
                                            StorageCheckUtil.logIfEnabled(TAG, "try query outPath seconed time");
                                            if (data == null) {
                                                startPreviewSafely();
                                            } else {
                                                openVideoCrop(data);
                                            }
                                        }
                                    }, MAIN_THREAD_DELAY_MILLIS);
                                } else {
                                    openVideoCrop(data);
                                }
                            }
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Failures are only logged; the snippets and the paused UI are left as they
                    // were.
                    SystemInfoLogger.writeLog(TAG, "generate all snippets failed: " + throwable.getMessage());
                }
            });
        }
    }

    private boolean isTooShort() {
        return getTotalDuration() < MIN_RECORD_SUCCESS_TIME;
    }

    private void mergeSnippets(OnMergeListener listener) {
        // Each snippet with a positive metadata duration is loaded as a Movie, and its duration is
        // added to tDuration. All video tracks are appended into one track and all audio tracks
        // into another, and the result is written to a new record file. Snippet files are deleted
        // only after the write, and then the listener runs.
        String outputFile = LockerFileUtils.getScreenRecordFile().getAbsolutePath();
        this.outputPath = outputFile;
        try {
            int i = 0;
            // Sized for every snippet. Because i only advances on success, skipped snippets leave
            // nulls at the end of the array, and both track loops skip them.
            Movie[] sourceMovies = new Movie[snippets.size()];
            long tDuration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            for (Snippet item : snippets) {
                LogUtil.info(TAG, "sourceFile : " + item);
                try {
                    retriever.setDataSource(item.path);
                    // Long.valueOf throws on missing metadata, and the catch below turns that into
                    // a skipped snippet.
                    long duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    if (duration <= 0) {
                        continue;
                    }
                    tDuration += duration;
                    LogUtil.info(TAG, "real duration: " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    sourceMovies[i++] = MovieCreator.build(item.path);
                } catch (Exception e) {
                    SystemInfoLogger.writeLog(TAG, "appendMp4, error: " + e.getMessage());
                }
            }
            retriever.release();
            LogUtil.info(TAG, "outputFile : " + outputFile);
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (Movie m : sourceMovies) {
                if (m == null) {
                    continue;
                }
                for (Track t : m.getTracks()) {
                    // mp4parser marks video tracks with the handler vide and sound tracks with
                    // soun.
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }
            if (!mOnlyVideo) {
                for (Movie m : sourceMovies) {
                    if (m == null) {
                        continue;
                    }
                    for (Track t : m.getTracks()) {
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                    }
                }
            } else {
                // Music mode: the first track of the music file is cut from sample 0 to the count
                // that covers tDuration, so the audio ends with the joined video. For 9,000 ms of
                // snippets, about the first 9 s of music is kept.
                File f = new File(mMusicLocalPath);
                Movie audioMovie = MovieCreator.build(new FileDataSourceImpl(f));
                Track music = audioMovie.getTracks().get(0);
                audioTracks.add(new CroppedTrack(music, 0, getSampleCountForDuration(music, tDuration)));
            }

            Movie result = new Movie();
            // Audio is added before video, and each list is added only when it is non-empty. With
            // no valid snippets in music mode, the result holds only the music track.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            RandomAccessFile ras = new RandomAccessFile(outputFile, "rw");
            FileChannel fc = ras.getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
            }
            // Reached only after writeContainer returns, so a failed write leaves every snippet
            // file in place.
            for (Snippet item : snippets) {
                new File(item.path).delete();
            }
            listener.onComplete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openVideoCrop(VideoData data) {
        // Reports whole seconds (12,400 ms gives 12), the music length in music mode, and the
        // snippet count. It then opens the crop screen with request code 1, whose result finishes
        // this activity.
        LogUtil.info(TAG, "video w:" + data.getWidth() + "video h:" + data.getHeight());
        int video_duration = (int) (getTotalDuration() / 1000);
        CreationReport.report(sourceType, (byte) 3, 0, video_duration,
                resolution,(short)(0));
        new ShootReport().setAction((byte) 13).setMusicTime(mOnlyVideo? (byte) musicLength : 0)
                .setVideoTime((byte) (getTotalDuration() / 1000))
                .setVideoPiece(snippets !=null ? (byte) snippets.size():0).report(true);
        Intent i = new Intent(this, VideoCropActivity.class);
        i.putExtra("extra_source",sourceType);
        i.putExtra("extra_video_info_data", data);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the crop screen, cancel included, ends this screen.
        if (requestCode == 1) {
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void scanMedia(String file) {
        // Asks the media scanner to index the merged file before its VideoData is looked up.
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(new File(file)));
        sendBroadcast(i);
    }

    private void setUiState(int state) {
        // The state is stored before the views change, so getState already matches the new layout.
        setState(state);
        switch (state) {
            case STATE_WAITING:
                showStartUi();
                break;
            case STATE_PAUSED:
                showPausedUi();
                break;
            case 3:
                showPausedUi();
                break;
            case STATE_RECORDING:
                showRecordingUi();
                break;
        }
    }

    private void showStartUi() {
        // Shows the current kept total, floored by lastSecond.
        onTimeUpdate(0L);
        confirmButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordButton.setBackgroundResource(R.drawable.an);
    }

    private void showPausedUi() {
        // The switch-camera button is left as it was, so after a recording it stays invisible.
        backButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        recordButton.setBackgroundResource(R.drawable.an);
    }

    private void showRecordingUi() {
        backButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        recordButton.setBackgroundResource(R.drawable.aq);
    }

    private void startRecording() {
        // If the recorder cannot be prepared or started, it is released and isRecording stays
        // false. The UI still switches to recording and a new currentSnippet is made, but
        // pauseRecording then skips it, so no snippet is added.
        LogUtil.info(TAG, "startRecording:");
        new ShootReport().setAction((byte) 9).report(true);
        if (prepareRecorder()) {
            try {
                mediaRecorder.start();
                isRecording.set(true);
            } catch (Exception e) {
                StorageCheckUtil.logIfEnabled(TAG, "error happend when record start:" + e.getMessage());
                releaseRecorder();
                e.printStackTrace();
            }
        } else {
            releaseRecorder();
        }

        // In music mode, the player receives the total kept duration in milliseconds and then
        // b(true).
        syncMusicPosition();

        // Taken after prepare and start, so recorder setup time is not counted in the snippet.
        recordStartTime = System.currentTimeMillis();
        currentSnippet = new Snippet();
        topSnippetBar.setStartTime(recordStartTime);
        setUiState(STATE_RECORDING);
    }

    public List<Snippet> getSnippets() {
        // Returns the live list, not a copy.
        return snippets;
    }

    private void syncMusicPosition() {
        if (mOnlyVideo) {
            if (musicPlayer != null) {
                musicPlayer.a(getTotalDuration());
                musicPlayer.b(true);
            }
        }
    }

    private long getTotalDuration() {
        // Sum of the trimmed durations, in milliseconds, of the kept snippets; the snippet being
        // recorded is not included.
        long tDuration = 0L;
        for (Snippet s : snippets) {
            tDuration += s.duration;
        }
        return tDuration;
    }

    private void pauseRecording() {
        // The state is set to PAUSED before addSnippet, because onDeleteRequested, which
        // addSnippet uses to drop bad snippets, only acts in the paused state.
        if (isRecording.get()) {
            if (mOnlyVideo && musicPlayer != null) {
                musicPlayer.b(false);
            }
            stopRecording();
            long recordingDuration = System.currentTimeMillis() - recordStartTime;
            LogUtil.info(TAG, "pauseRecording: ");

            currentSnippet.path = outputFilePath;
            // A 1,600 ms hold gives 1,350 ms; a 200 ms hold gives 0 instead of a negative value.
            currentSnippet.duration = Math.max(0, recordingDuration - DELETE_DELAY_MILLIS);

            topSnippetBar.refresh();
            new ShootReport().setAction((byte) 10).report(true);
            setUiState(STATE_PAUSED);
            addSnippet();
        }
    }

    private void addSnippet() {
        // The snippet is added first and is then removed again through onDeleteRequested(true)
        // when its trimmed duration is under 500 ms, when the file's metadata duration is not
        // positive, or when the file cannot be read. Otherwise realDuration keeps the metadata
        // length.
        snippets.add(currentSnippet);
        if (currentSnippet.duration < SNIPPET_DURATION_THRESHOLD) {
            onDeleteRequested(true);
        } else {
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            try {
                m.setDataSource(currentSnippet.path);
                int val = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                if (val <= 0) {
                    onDeleteRequested(true);
                } else {
                    currentSnippet.realDuration = val;
                }
                LogUtil.info(TAG, "finish snippet path: " + currentSnippet.path + ", duration: " + val);
            } catch (Exception e) {
                onDeleteRequested(true);
                e.printStackTrace();
            } finally {
                try {
                    m.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was captured, for example right
                // after start. The recorder is then released and the camera locked all the same.
                mediaRecorder.stop();
                releaseRecorder();
                isRecording.set(false);
            } catch (Exception e) {
                StorageCheckUtil.logIfEnabled(TAG, "exception happend while stop record:" + e.getMessage());
                e.printStackTrace();
                releaseRecorder();
                isRecording.set(false);
            }
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // Relocks the camera afterwards so the app can use it again for preview, switching or
            // the next recording.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    public void onTimeUpdate(long recordingDuration) {
        // Shows the kept total plus the running recording as mm:ss in whole seconds, never below
        // lastSecond; for example, 65 s shows 01:05. With 18,000 ms kept and 2,300 ms running, the
        // total is 20 s. With musicLength 20.0, more than 1,000 ms running and state RECORDING, it
        // pauses and finishes on its own. The 1,000 ms check stops a snippet that has just begun
        // from ending at once.
        long tDuration = Math.max((getTotalDuration() + recordingDuration) / 1000L, lastSecond);
        lastSecond = tDuration;
        int minute = (int) tDuration / 60;
        int secondLeft = (int) tDuration % 60;
        durationText.setText(String.format("%02d:%02d", minute, secondLeft));
        if (tDuration >= musicLength && recordingDuration > 1000 && getState() == STATE_RECORDING) {
            pauseRecording();
            finishRecording();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onResume sets this again from the intent.
        sourceType = 0;
    }

    @Override
    protected void onDestroy() {
        // Repeats the releases done in onPause; both methods skip whatever is already null.
        super.onDestroy();
        stopRecording();
        releaseCamera();
    }

    private void releaseCamera() {
        // The field becomes null so that onResume knows to reopen the camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eq: { // back
                onExitRequested();
                break;
            }
            case R.id.ep:
                finishRecording();
                break;
            case R.id.es: {
                clearDeletePending();
                showHint();
                break;
            }
            case R.id.et: { // switch
                clearDeletePending();
                switchCamera();
                break;
            }
            case R.id.eu: {// delete
                // Every delete tap is reported, including the first one that only arms the
                // deletion.
                new ShootReport().setAction((byte) 11).report(true);
                onDeleteRequested(false);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    private void onDeleteRequested(boolean immediate) {
        // Does nothing unless paused. The first normal tap makes the snippet bar blink and arms
        // the deletion. A second tap, or an immediate call from addSnippet, removes the last
        // snippet, resets lastSecond and refreshes the time, and returns to WAITING when the list
        // empties. Only user deletions are reported.
        if (getState() == STATE_PAUSED) {
            if (deletePending || immediate) { // delete this snippet
                if (this.snippets.size() >= 1) {
                    this.snippets.remove(this.snippets.size() - 1);
                    if (this.snippets.size() == 0) {
                        setUiState(STATE_WAITING);
                    }
                    topSnippetBar.stopBlinking();
                    deletePending = false;
                    lastSecond = 0L;
                    onTimeUpdate(0L);
                    if (!immediate) {
                        new ShootReport().setAction((byte) 12).report(true);
                    }
                }
            } else { // wait for delete
                topSnippetBar.setBlinking(true);
                deletePending = true;
            }
        }
    }

    private void clearDeletePending() {
        deletePending = false;
        topSnippetBar.setBlinking(false);
    }

    private void onExitRequested() {
        // With kept snippets, a confirm dialog comes first; exiting stops any recording and
        // deletes the files of the snippets still listed.
        if (snippets.size() > 0) {
            DialogHelper.showDefaultDialog(this, new DialogHelper.DialogActionAdapter() {
                @Override
                public void onPositive() {
                    exitActivity();
                }
            });
        } else {
            exitActivity();
        }
    }

    private void exitActivity() {
        disableButtons();
        LogUtil.info(TAG, "back btn clicked");
        stopRecording();
        deleteSnippetFiles();
        finish();
    }

    private void deleteSnippetFiles() {
        for (Snippet s : snippets) {
            new File(s.path).delete();
        }
    }

    public void switchCamera() {
        // The switch button is invisible while recording, which keeps this from running while the
        // recorder holds the camera; openCamera releases the current camera before it opens the
        // other one.
        disableButtons();
        LogUtil.info(TAG, "switch btn clicked");
        frontCamera = !frontCamera;
        openCamera();

        restartPreview();
    }

    private void restartPreview() {
        // Does nothing while no surface is stored. A null camera fails inside the try and is only
        // logged.
        if (surfaceTexture != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                SystemInfoLogger.writeLog(TAG, "camera startPreview: " + e.getMessage());
            }
        }
    }

    private final void updateCameraOrientation() {
        // Turns the display rotation into degrees and combines it with the sensor orientation.
        // Front camera: with sensor 270 and rotation 0, (270+0)%360 = 270, mirrored to
        // (360−270)%360 = 90. Back camera: with sensor 90 and rotation 90, (90−90+360)%360 = 0. It
        // must run after camera is assigned, since it calls setDisplayOrientation on it.
        WindowManager manager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        // The facing constant is passed as the camera id, and frontCamera is then taken from the
        // facing that camera reports.
        int id = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            Camera.getCameraInfo(id, info);
        } catch (Exception e) {
            LogUtil.info(TAG, "Camera.getCameraInfo() >> Exception: " + e);
            // On failure, the display orientation and cameraOrientation keep their old values.
            return;
        }

        frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        StorageCheckUtil.logIfEnabled(TAG,"display rotation:" + degrees + " picture orientation:" + info.orientation + " is Front:" + frontCamera);
        int result;
        if (frontCamera) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
        StorageCheckUtil.logIfEnabled(TAG,"current degree :" + result + " is front:" + frontCamera);
        cameraOrientation = info.orientation;
    }

    private void openCamera() {
        // The old camera is stopped and released first. It falls back to CameraHelper.open when
        // the wanted facing cannot be opened; if the camera is still null, or if any step throws,
        // it shows a toast and finishes.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            LogUtil.info(TAG, "mCamera released");
        }
        LogUtil.info(TAG, "mCamera: " + camera);
        try {
            if (frontCamera) {
                camera = CameraHelper.openFront();
            } else {
                camera = CameraHelper.openBack();
            }

            if (camera == null) {
                camera = CameraHelper.open();
            }

            if (camera == null) {
                StorageCheckUtil.logIfEnabled(TAG, " open camera failed  is front:" + frontCamera);
                Toast.makeText(App.getInstance(), R.string.du, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Camera.Parameters parameters = camera.getParameters();

                Camera.Size previewSize = CameraHelper.chooseBestPreviewSize(parameters, surfaceWidth, surfaceHeight);

                // The video size is chosen near 1280x720 and written into the 1080p profile with
                // the 4,194,304 bit rate, and resolution records it, for example as "1280x720".
                Camera.Size videoSize = CameraHelper.chooseVideoPreviewSize(parameters, 1280, 720);

                CameraHelper.enableContinuousFocus(parameters);
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                camcorderProfile.videoFrameWidth = videoSize.width;
                camcorderProfile.videoFrameHeight = videoSize.height;
                camcorderProfile.videoBitRate = VIDEO_BIT_RATE;

                // Runs once camera is assigned and before the parameters are applied.
                updateCameraOrientation();
                LogUtil.info(TAG, "preview w:" + previewSize.width
                        + " preview h:" + previewSize.height
                        + " video w:" + videoSize.width
                        + " video h:" + videoSize.height + " is front:" + frontCamera);
                resolution = camcorderProfile.videoFrameWidth + "x"
                        + camcorderProfile.videoFrameHeight;
                parameters.setPreviewSize(previewSize.width, previewSize.height);

                parameters.set("orientation", "portrait");
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            Toast.makeText(App.getInstance(), R.string.du, Toast.LENGTH_SHORT).show();
            StorageCheckUtil.logIfEnabled(TAG," init camera error:" + e.getMessage());
            finish();
        }
    }

    private void startPreviewSafely() {
        // Restarts the preview after a finish that was too short or failed.
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void disableButtons() {
        // The three buttons are re-enabled by a runnable posted with a 300 ms delay, so taps
        // within that time are ignored.
        recordButton.setEnabled(false);
        backButton.setEnabled(false);
        confirmButton.setEnabled(false);
        MainThreadRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordButton.setEnabled(true);
                backButton.setEnabled(true);
                confirmButton.setEnabled(true);
            }
        }, 300L);
    }

    private boolean prepareRecorder() {
        // Follows the order MediaRecorder needs: camera unlock and setCamera, then the sources,
        // the profile, the output file and hint, and finally prepare. Any failure releases the
        // recorder, which also relocks the camera, and returns false. If getScreenRecordFile
        // returns null, outputFilePath keeps its previous value.
        LogUtil.info(TAG, "media recorder: prepare()");
        boolean result = false;
        try {
            mediaRecorder = new MediaRecorder();
            camera.unlock();
            mediaRecorder.setCamera(camera);

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

            mediaRecorder.setProfile(camcorderProfile);

            File out = LockerFileUtils.getScreenRecordFile();

            if (out != null) {
                outputFilePath = out.getAbsolutePath();
            }

            StorageCheckUtil.logIfEnabled(TAG,"out put path:" + outputFilePath);
            mediaRecorder.setOrientationHint(cameraOrientation);
            mediaRecorder.setOutputFile(outputFilePath);
            StorageCheckUtil.logIfEnabled(TAG, "out put recording:" + cameraOrientation);
            mediaRecorder.prepare();
            result = true;
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
        } catch (Exception e) {
            releaseRecorder();
            Log.d(TAG, "Exception happened while prepare recorder: " + e.getMessage());
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to the helper made in checkPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionChecker != null) {
            permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 返回覆盖给定时长所需的采样数，超出音轨长度时返回全部采样数
    public long getSampleCountForDuration(Track video, long durationMSec) {

        // Walks the samples, adding each one's length in seconds (duration / timescale) until it
        // reaches the sample that crosses the target; that sample is not counted. With samples of
        // 1,024 at timescale 44,100, each lasts about 0.0232 s, and for 1,000 ms the sample at
        // index 43 spans 0.9985–1.0217 s, so 43 is returned. A 0 ms target never passes duration >
        // now, so every sample is returned.
        float duration = durationMSec / 1000.0f;
        long nSamples = 0;
        float now = 0.0f;
        boolean found = false;
        for (int i = 0; i < video.getSampleDurations().length; i++) {
            float next = video.getSampleDurations()[i] * 1.0f / video.getTrackMetaData().getTimescale() + now;
            if (duration > now && next >= duration) {
                found = true;
                break;
            }
            nSamples += 1;
            now = next;
        }
        long count = 0;
        if (!found) {
            count = -1;
        } else {
            count = nSamples;
        }
        // The min keeps the count within the track's sample list.
        return Math.min(count == -1 ? video.getSamples().size() : count, video.getSamples().size());
    }

    public float getMusicLength() {
        // Only music mode reads the file: a 15,500 ms duration sets musicLength to 15.5 and
        // returns it. On failure, the result is set to cancelled, the activity finishes, and 20 is
        // returned with musicLength unchanged. Outside music mode, musicLength is left as it is.
        if (mOnlyVideo) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mMusicLocalPath);
                String length = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                musicLength = Integer.valueOf(length) / 1000.0f;
                LogUtil.info(TAG, "set length: " + musicLength);
                return musicLength;
            } catch (Exception e) {
                SystemInfoLogger.writeLog(TAG, "getMusicLength, music file failed: " + e.getMessage());
                setResult(RESULT_CANCELED);
                finish();
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return DEFAULT_LENGTH;
    }

    /**
     * One recorded piece. duration is the trimmed press time that every total uses. realDuration
     * is the file's metadata length and is set only when it is readable and positive. path stays
     * empty until pauseRecording fills it in.
     */
    public class Snippet {
        public long duration;
        public long realDuration;
        public String path = "";

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("path: ")
                    .append(path)
                    .append(", duration: ")
                    .append(duration)
                    .append("ms")
                    .append(", realDuration: ")
                    .append(realDuration)
                    .append("ms");
            return builder.toString();
        }
    }

    public boolean isRecordingState() {
        // True while state is RECORDING, even when the recorder failed to start.
        return getState() == STATE_RECORDING;
    }

}
