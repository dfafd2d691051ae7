/*
 * Lets the user choose a time range of a local video and, for videos much wider than the view, a
 * horizontal window, then exports that part with an ffmpeg command and opens the result in
 * VideoPreviewActivity2. readIntent loads the VideoData and thumbnail source, the player draws
 * into a TextureView whose matrix makes the video cover the view, and scrolling the thumbnail
 * strip or moving DraggerView fences sets startTime and endTime through frameToMillis, with
 * VideoHandler relaying seeks. Confirming waits for a rendered frame, crops the view bitmap as a
 * cover, saves it on an IO thread and runs ffmpeg while a ProgressHoverButton shows fake and then
 * real progress. When ffmpeg produces a non-empty file, the code waits briefly for the cover path
 * before opening the preview. The player is released on stop, at export start and before the
 * preview, and rebuilt in onResume.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.report.CreationReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.a.ThumbnailLoader;
import com.cmcm.livelock.settings.ui.widget.DraggerView;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.cover.widget.ProgressHoverButton;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.Md5Utils;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.blur.BitmapSaver;
import com.cmcm.livelock.util.image.DialogHelper;
import com.google.android.exoplayer.util.Util;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class VideoCropActivity
		extends FixedAppCompatActivity implements SurfaceHolder.Callback,
		TextureView.SurfaceTextureListener, View.OnClickListener, com.android.a.b_2.e,
		com.android.a.b_2.f {
	/**
	 * Twenty cells span the screen width, and frameToMillis maps one cell to 1000 ms, so the strip
	 * shows about 20 seconds per screen; a 1080-pixel screen gives 54-pixel cells.
	 */
	private static final int cellWidth = DisplayUtil.getScreenWidth() / 20;
	private int source;
	private com.android.a.b_2    player;
	private com.android.a.c.b_2  playerCallbacks;
	private com.a.a.a.b_2        ffmpeg;
	/**
	 * Used until readIntent copies the VideoData size; the size callback a(int, int, int, float)
	 * overwrites both again once the player reports them.
	 */
	private int					videoWidth = 1080;
	private int					videoHeight = 720;

	/**
	 * Handle positions in pixels from the strip's visible left edge; adding scrollOffset turns
	 * them into strip positions that frameToMillis converts to milliseconds.
	 */
	private int 				startFence;
	private int 				endFence;
	private int					startTime;
	private int					endTime;
	/**
	 * Set by computeFitTransform when the video is more than 1.5 times wider than the strip the
	 * view can show; it enables dragging the picture, the ffmpeg crop filter and the bitmap crop.
	 */
	private boolean needsHorizontalCrop;
	private int                  cropWidth;
	/**
	 * Width of the scaled picture minus the view width; scrollX is clamped to plus or minus half
	 * of it so the picture edges never come inside the view.
	 */
	private float                maxOffsetX;
	private int					 lastScrollState;
	private View controlsView;
	private GestureDetector gestureDetector;
	private LinearLayoutManager layoutManager;
	private ClipAdapter clipAdapter;
	private VideoHandler handler;
	private DraggerView draggerView;
	private TextView durationText;
	/**
	 * Consumes every touch on the texture view and hands it to the gesture detector, which turns
	 * drags into crop-window moves and single taps into play/pause toggles.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			return true;
		}
	};

	private Surface 			 surface;
	private TextureView          textureView;
	private ImageView            pauseIcon;
	private FrameLayout          coverLayout;
	private TitleBarLayout       titleBar;
	private ProgressHoverButton progressButton;

	private VideoData           videoData;
	/**
	 * Cleared by seekTo and set by onSurfaceTextureUpdated, so it tells waitForPlaybackReady
	 * whether a frame has been drawn since the last seek.
	 */
	private boolean              frameRendered;
	/**
	 * Written on the main thread when saveCoverImage finishes, and polled by waitForPreviewPath
	 * before the preview opens.
	 */
	private String               previewPath;

	/**
	 * Running sum of the strip's horizontal scroll in pixels, accumulated in onScrolled.
	 */
	private int                  scrollOffset = 0;
	private boolean              thumbsReady = false;
	private int                  clipCount;
	private int                  startSlice;

	/**
	 * Horizontal translation of the scaled picture; together with scale from computeFitTransform
	 * it gives the crop's x offset in video pixels.
	 */
	private float                scrollX = 0.0f;
	private float                scale = 1.0f;
	private boolean              firstScrollPending = true;
	private boolean              scrolledSinceSeek = false;

	private Subscription         progressSubscription;
	private int 				  prepareProgress;
	/**
	 * One slot per second of video, filled with null in onPlayerReady and replaced by loaded
	 * bitmaps; the index is both the second and the adapter position.
	 */
	private List<Bitmap> thumbs = new ArrayList<>(10);
	private ThumbnailLoader      thumbnailLoader;
	@Override public void onBackPressed() {
		confirmExit();
	}

	@Override public void onClick(View view) {
		int id = view.getId();
		// The R.id.je view is the play control and R.id.ji the hint overlay, both wired in
		// onCreate; the R.id.ms branch starts the export and reports the trim length.
		if (id == R.id.mf) {
			confirmExit();
		} else if (id == R.id.ms) {
			waitThenCrop();
			reportTrimConfirmed();
		} else if (id == R.id.je) {
			togglePlayPause();
		} else if (id == R.id.ji) {
			fadeOutControls();
		}
	}

	private void togglePlayPause() {
		// Does nothing once the player has been released, which happens on stop and when the
		// export starts.
		if (player != null) {
			setPlaying(!player.h());
		}
	}

	private void fadeOutControls() {
		controlsView.animate()
				.alpha(0.0f)
				.setDuration(1000)
				.setListener(new AnimatorListenerAdapter() {
					// The pause icon is shown only after the fade, because setIconVisibility
					// refuses while the overlay is still visible.
					@Override public void onAnimationEnd(Animator animation) {
						controlsView.setVisibility(View.INVISIBLE);
						setIconVisibility(View.VISIBLE);
					}
				}).start();
	}

	private void confirmExit() {
		DialogHelper.showBackConfirm(this, new DialogHelper.DialogActionAdapter() {
			@Override public void onPositive() {
				finish();
			}
		});
	}

	private Observable<Boolean> waitForPlaybackReady() {
		// Polls frameRendered every 100 ms, mapping each tick to true or null, and first()
		// completes with the first true; it keeps polling for as long as no frame arrives after a
		// seek.
		return Observable.interval(100L, TimeUnit.MILLISECONDS)
				.concatMap(new Func1<Long, Observable<Boolean>>() {
					@Override public Observable<Boolean> call(Long tick) {
						return frameRendered ? Observable.just(true) : Observable.<Boolean>just(null);
					}
				}).first(new Func1<Boolean, Boolean>() {
					@Override public Boolean call(Boolean playbackReady) {
						return Boolean.TRUE.equals(playbackReady);
					}
				});
	}

	private void waitThenCrop() {
		// Cropping needs a drawn frame, so the crop starts only once the texture has rendered
		// after the latest seek.
		waitForPlaybackReady()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override public void call(Boolean playbackReady) {
						cropFrame();
					}
				});
	}

	private void cropFrame() {
		// Reads the view's current content, scaled to the video size, on the main thread before
		// the deferred crop runs.
		final Bitmap frame = textureView.getBitmap(videoWidth, videoHeight);
		// No scheduler is given, so the crop runs synchronously at subscribe; any exception it
		// throws reaches the error action, which shows a toast, cancels and finishes.
		Observable.defer(new Func0<Observable<Bitmap>>() {
			@Override public Observable<Bitmap> call() {
				return createCroppedBitmap();
			}

			public Observable<Bitmap> createCroppedBitmap() {
				int width = textureView.getWidth();
				int height = textureView.getHeight();
				// wR is the video width that would have the view's aspect ratio at full video
				// height. If it is narrower than the video, take a cropWidth-wide strip when the clip
				// is cropped too, else the whole frame. Otherwise take a centered band hR tall.
				int wR = videoHeight * width / height;
				int hR = height * videoWidth / width;
				Bitmap bitmap;
				if (wR < videoWidth) { // Crop bitmap.
					// Same x formula as buildCropFilter, so the cover matches the exported crop;
					// buildCropFilter has a worked value.
					int offset = (int)((maxOffsetX / 2 - scrollX) / scale);
					bitmap = needsHorizontalCrop
							? Bitmap.createBitmap(frame, offset, 0, cropWidth, videoHeight) : frame;
				} else { // Simply scale video size.
					// Example: a 720x1280 video in a 1080x1920 view gives wR 720, not below 720,
					// so hR = 1920 * 720 / 1080 = 1280 and the band starts at row 0, the whole
					// frame.
					bitmap = Bitmap.createBitmap(frame, 0, (videoHeight - hR) / 2, videoWidth, hR);
				}
				return Observable.just(bitmap);
			}
		}).subscribe(new Action1<Bitmap>() {
			@Override public void call(Bitmap bitmap) {
				// Fake progress fills 0 to 20 until ffmpeg reports; the cover is saved in parallel
				// on an IO thread, and exportClip waits for its path before opening the preview.
				startFakeProgress();
				exportClip(bitmap);
				saveCoverImage(bitmap);
			}
		}, new Action1<Throwable>() {
			@Override public void call(Throwable throwable) {
				Toast.makeText(App.getAppContext(), getString(R.string.fx),
						Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	private void saveCoverImage(final Bitmap bitmap) {
		Observable.defer(new Func0<Observable<String>>() {
			@Override public Observable<String> call() {
				return saveFile();
			}

			public Observable<String> saveFile() {
				// Uses the same name the cover check in exportClip looks for, so the same source
				// and trim always map to one cover file.
				File file = new File(LockerFileUtils.getImageDir(App.getAppContext()),
						coverFileName());
				BitmapSaver.saveBitmap(bitmap, file);
				return Observable.just(file.getPath());
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override public void call(String path) {
						previewPath = path;
					}
				});
	}

	private String coverFileName() {
		StringBuilder builder = new StringBuilder();
		// MD5 of source path, start and end in ms, without scrollX, so two horizontal crops of the
		// same trim share one cover name.
		builder.append(videoData.getData()).append("_").append(startTime).append("_")
				.append(endTime);
		return Md5Utils.md5OfString(builder.toString());
	}

	private void openPreview(String path) {
		// Reuses a stored VideoInfo for this output path; otherwise builds one marked as a local
		// copy, with the current Unix time in seconds as id and the cover path, and saves it
		// before launching the preview.
		VideoInfo videoInfo = VideoInfoModel.getInstance().getVideoInfoByPath(path);
		if (videoInfo == null) {
			videoInfo = new VideoInfo();
			videoInfo.setVideoLocalPath(path);
			videoInfo.setLocalCopy(1);
			videoInfo.setVideoId(String.valueOf(System.currentTimeMillis() / 1000));
			videoInfo.setVideoFrameUrl(previewPath);
			videoInfo.setEncryptedVersion(0);
			VideoInfoModel.getInstance().saveVideo(videoInfo);
		}
		// The player is released before leaving; onResume rebuilds it through initPlayer if the
		// user returns.
		releasePlayer();
		VideoPreviewActivity2.startForResult(this, source, 10, videoInfo, 1000);
	}

	private static class ClipViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbView;
		private ImageView overlayView;
		private TextView label;

		public ClipViewHolder(View itemView) {
			super(itemView);
			thumbView = (ImageView) itemView.findViewById(R.id.cd);
			overlayView = (ImageView) itemView.findViewById(R.id.ie);
			label = (TextView) itemView.findViewById(R.id.text);
		}
	}

	private class ClipAdapter extends RecyclerView.Adapter {
		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bi, null, false);
			// Each cell is cellWidth wide, so one item stands for one second of video in
			// frameToMillis terms.
			view.setLayoutParams(new FrameLayout.LayoutParams(cellWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return new ClipViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof ClipViewHolder) {
				// Overlay image is cleared once thumbnail is loaded.
				if (thumbs.get(position) == null) {
					((ClipViewHolder) holder).thumbView.setImageResource(R.drawable.db);
					((ClipViewHolder) holder).overlayView.setImageResource(R.drawable.cl);
				} else {
					((ClipViewHolder) holder).thumbView
							.setImageDrawable(new BitmapDrawable(thumbs.get(position)));
					((ClipViewHolder) holder).overlayView.setImageDrawable(null);
				}
			}
		}

		@Override
		public int getItemCount() {
			return thumbs.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}
	}

	private void exportClip(Bitmap jpegBitmap) {
		// The output name adds scrollX when cropping horizontally, so each crop position gets its
		// own file; if md5OfString returns null, a readable name built from the same parts is used
		// and the failure logged.
		int duration = endTime - startTime;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(videoData.getData()).append("_").append(startTime).append("_")
				.append(endTime);
		if (needsHorizontalCrop) {
			stringBuilder.append("_").append(scrollX);
		}
		String nameStr = Md5Utils.md5OfString(stringBuilder.toString());
		if (nameStr == null) {
			nameStr = "cutup_" + startTime + "_" + endTime;
			if (needsHorizontalCrop) {
				nameStr += "_" + scrollX;
			}
			SystemInfoLogger.writeLog("VideoCropActivity", "file calculate md5 failed");
		}
		final File file = new File(LockerFileUtils.getVideoDir(App.getAppContext()),
				nameStr + ".mp4");
		final String outPath = file.getPath();
		// Output and cover are keyed by the same trim, so when both already exist, ffmpeg is
		// skipped.
		if (file.exists() && file.length() > 0) {
			File coverFile = new File(LockerFileUtils.getImageDir(App.getAppContext()),
					coverFileName());
			if (coverFile.exists()) {
				LogUtil.info("VideoCropActivity", "only local image exist, can direct preview !");
				previewPath = coverFile.getPath();
				openPreview(outPath);
				return;
			}
		}
		LogUtil.info("VideoCropActivity", "cropVideo, convert path: " + videoData.getData()
						+ ", save path: " + outPath);
		// Times go in seconds as floats, e.g. startTime 2500 and endTime 12500 give -ss 2.5 and -t
		// 10.0; both streams are copied unchanged by default.
		String[] command = {"-y", "-i", videoData.getData(), "-ss",
				"" + (float)startTime / 1000, "-t", "" + (float)duration / 1000,
				"-c:a", "copy", "-c:v", "copy", outPath};
		if (needsHorizontalCrop) {
			// Indices 9 and 10 hold "-c:v" and "copy", so a horizontal crop swaps the video copy
			// for a crop filter, which makes the video stream re-encoded while audio is still
			// copied.
			command[9] = "-vf";
			command[10] = buildCropFilter();
		}
		ffmpeg.a(command)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Long>() {
					@Override public void onCompleted() {
						LogUtil.info("VideoCropActivity", "ffmpeg onCompleted");
						// A completed run alone does not count as success; an empty output file
						// cancels with a toast.
						if (file.length() > 0) {
							progressButton.setProgress(100);
							// The cover may still be saving, so this waits up to about 2.2 s and
							// opens the preview either way, logging the tick count when no cover
							// path arrived.
							waitForPreviewPath()
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Action1<Long>() {
										@Override public void call(Long tries) {
											if (TextUtils.isEmpty(previewPath)) {
												SystemInfoLogger.writeLog("VideoCropActivity",
														"tries: " + tries);
											}
											openPreview(outPath);
										}
									});
						} else {
							Toast.makeText(App.getAppContext(), getString(R.string.fx),
									Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}

					@Override public void onError(Throwable throwable) {
						SystemInfoLogger.writeLog("VideoCropActivity", "ffmpeg onError: "
								+ throwable.getMessage());
						Toast.makeText(App.getAppContext(), getText(R.string.c8),
								Toast.LENGTH_SHORT).show();
						cancelProgressTimer();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}

					@Override public void onNext(Long progress) {
						// The first real progress stops the fake timer. p = 70 * progress /
						// duration + 20, so progress equal to duration gives 90; duration 10000
						// and progress 5000 give 35 + 20 = 55.
						cancelProgressTimer();
						if (progress > 0) {
							int p = (int) (7 * progress * 100f / (duration * 10)) + 20;
							LogUtil.info("VideoCropActivity", "clip process: " + p + "  time :" + progress + " total:" + duration);
							progressButton.setProgress(p);
						}
					}

					@Override public void onStart() {
						// Runs on subscription, before any progress: covers the view with the
						// cropped frame, hides the title bar action and releases the player.
						coverLayout.setVisibility(View.VISIBLE);
						if (jpegBitmap != null) {
							coverLayout.setBackground(new BitmapDrawable(jpegBitmap));
						}
						titleBar.setActionVisibility(View.INVISIBLE);
						releasePlayer();
					}
				});
	}



	private void cancelProgressTimer() {
		if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
			progressSubscription.unsubscribe();
		}
	}

	private void startFakeProgress() {
		// Each second adds a random 1 to 3, capped at 20, e.g. 2, 5, 6 and on to 20; the timer
		// stops itself at 20 and is also cancelled by the first ffmpeg progress or by an error.
		cancelProgressTimer();
		final Random ran = new Random();
		prepareProgress = 0;
		progressSubscription = Observable.interval(1L, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable throwable) {
				LogUtil.info("VideoCropActivity", throwable.getMessage());
			}

			@Override
			public void onNext(Long aLong) {
				if (coverLayout == null || prepareProgress >= 20) {
					unsubscribe();
					return;
				}
				prepareProgress += ran.nextInt(3) + 1;
				if (prepareProgress > 20) {
					prepareProgress = 20;
				}
				LogUtil.info("VideoCropActivity"," preparePrgoress:" + prepareProgress);
				progressButton.setProgress(prepareProgress);
			}
		});
	}

	private String buildCropFilter() {
		StringBuilder filter = new StringBuilder("crop=");
		// Builds ffmpeg's crop=w:h:x:y with the full input height. For a 1920x1080 video in a
		// 1080x1920 view, scale is 1.777, cropWidth 607 and maxOffsetX about 2333; scrollX 0 gives
		// x = 1166.5 / 1.777 = 656, the centred strip, and scrollX = maxOffsetX / 2 gives 0, the
		// left edge.
		int outX = (int)((maxOffsetX / 2 - scrollX) / scale);
		filter.append(cropWidth).append(":").append("ih:").append(outX).append(":0");
		return filter.toString();
	}

	private Observable<Long> waitForPreviewPath() {
		// Emits the first tick at which previewPath is set or the index exceeds 20; ticks come
		// every 100 ms, so it gives up after about 2.2 seconds.
		return Observable.interval(100L, TimeUnit.MILLISECONDS)
				.first(new Func1<Long, Boolean>() {
					@Override public Boolean call(Long tries) {
						return !TextUtils.isEmpty(previewPath) || tries > 20;
					}
				});
	}

	private void setPlaying(boolean playing) {
		// The icon and DraggerView are updated even while the player is null.
		setIconVisibility(playing ? View.INVISIBLE : View.VISIBLE);
		if (player != null) {
			if (playing) {
				// Starting playback restarts from startTime and hands endTime to player.c, so play
				// covers the chosen trim rather than resuming; seekTo also clears frameRendered.
				seekTo(startTime);
				player.c(endTime);
			}
			player.b(playing);
		}
		draggerView.setPlaying(playing);
	}

	private boolean controlsVisible() {
		return controlsView != null && controlsView.getVisibility() == View.VISIBLE;
	}

	private void setIconVisibility(int visibility) {
		// While the controls hint is showing, the pause icon stays hidden.
		if (visibility == View.VISIBLE && controlsVisible()) {
			return;
		}
		if (pauseIcon != null) {
			pauseIcon.setVisibility(visibility);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bv);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		titleBar = (TitleBarLayout) findViewById(R.id.ew);
		titleBar.setActionVisibility(View.VISIBLE);
		titleBar.setOnClickListener(this);
		textureView = (TextureView) findViewById(R.id.iw);
		textureView.setSurfaceTextureListener(this);
		textureView.setOnTouchListener(touchListener);
		controlsView = findViewById(R.id.ji);
		controlsView.setOnClickListener(this);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			                       float velocityY) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				LogUtil.info("VideoCropActivity", "onScroll, distanceX: " + distanceX + ", distanceY: " + distanceY);
				// distanceX is the previous x minus the current x, so a leftward drag is positive
				// and moves the picture left in moveCropWindow.
				moveCropWindow(distanceX, distanceY);
				reportTrimDragged();
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				togglePlayPause();
				return super.onSingleTapConfirmed(event);
			}
		});
		View playControl = findViewById(R.id.je);
		playControl.setOnClickListener(this);
		pauseIcon = (ImageView) findViewById(R.id.jf);
		coverLayout = (FrameLayout) findViewById(R.id.jj);
		progressButton = (ProgressHoverButton) findViewById(R.id.fe);

		RecyclerView clipsView = (RecyclerView) findViewById(R.id.jg);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		clipsView.setLayoutManager(layoutManager);
		clipAdapter = new ClipAdapter();
		clipsView.setAdapter(clipAdapter);
		clipsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				int oldState = lastScrollState;
				lastScrollState = newState;
				// Start and end times are recomputed only when scrolling settles to idle, using
				// the updated scrollOffset; onScrolled only accumulates dx.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && oldState != newState) {
					// The first visible cell index is the second shown at the strip's left edge;
					// loadVisibleThumbnails and SEEK_FENCE count from it.
					startSlice = layoutManager.findFirstVisibleItemPosition();
					startTime = frameToMillis(startFence);
					endTime = frameToMillis(endFence);
					LogUtil.info("VideoCropActivity", "seek_to," +
							"  mStartTime: " + startTime + ", mEndTime: " + endTime);
					setPlaying(false);
					loadVisibleThumbnails();
					// Seeks through the handler, so the seek is queued behind any messages already
					// pending there.
					handler.sendPosition(startTime);

					draggerView.setFence(scrollOffset);
					if (scrolledSinceSeek) {
						// Reported only if the strip actually moved since the last settle.
						reportTrimChanged();
					}
					scrolledSinceSeek = false;
				}
			}

			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				scrollOffset += dx;
				if (Math.abs(dx) > 0) {
					scrolledSinceSeek = true;
				}
			}
		});

		draggerView = (DraggerView) findViewById(R.id.jh);
		draggerView.setPresenter(this);
		durationText = (TextView) findViewById(R.id.jd);
		handler = new VideoHandler(this);
		draggerView.setHandler(handler);

		thumbnailLoader = new ThumbnailLoader();
		// readIntent must run after thumbnailLoader is created, as it sets the loader's video
		// source.
		readIntent();
		initFfmpeg();
	}

	private void fadeInControls() {
		if (needsControlsHint()) {
			// The setting is written before the fade starts, so needsControlsHint returns false
			// afterwards for as long as it stays set.
			LockerSettings.getInstance().setCropGuideShow(true);
			controlsView.setVisibility(View.VISIBLE);
			controlsView.setAlpha(0.0f);
			controlsView.animate()
					.alpha(1.0f)
					.setDuration(1000)
					.setListener(new AnimatorListenerAdapter() {
						@Override public void onAnimationStart(Animator animation) {
							setIconVisibility(View.INVISIBLE);
						}
					}).start();
		}
	}

	private boolean needsControlsHint() {
		return (needsHorizontalCrop && !LockerSettings.getInstance().isCropGuideShow());
	}

	private void reportTrimStarted() {
		CreationReport.report(source, (byte) 7, 0, 0, "", (short) 0);
	}

	private void reportTrimChanged() {
		CreationReport.report(source, (byte) 6, 0, 0, "", (short) 0);
	}

	private void reportTrimDragged() {
		// Only the first drag of this activity instance is reported.
		if (firstScrollPending) {
			CreationReport.report(source, (byte) 5, 0, 0, "",
					(short) 0);
			firstScrollPending = false;
		}
	}

	private void reportTrimConfirmed() {
		// Passes the trim length in ms, e.g. a 2000 to 12000 trim reports 10000.
		CreationReport.report(source, (byte) 8, 0,
				endTime - startTime, "", (short) 0);
	}

	private void initFfmpeg() {
		// A com.a.a.a.a.a_2 thrown by ffmpeg.a is only logged, and the activity stays open.
		ffmpeg = com.a.a.a.b_2.a(this);
		try {
			ffmpeg.a(new FfmpegLoadCallback(this));
		} catch (com.a.a.a.a.a_2 exception) {
			LogUtil.info("FFmpeg", "FFmpeg is not supported by device");
		}
	}

	/**
	 * Only b and c act, each writing a log line.
	 */
	private static class FfmpegLoadCallback extends com.a.a.a.h
	{
		private WeakReference<VideoCropActivity> activityRef;

		public FfmpegLoadCallback(VideoCropActivity activity) {
			activityRef = new WeakReference<>(activity);
		}
		@Override
		public void a() {
		}

		@Override
		public void b() {
			SystemInfoLogger.writeLog("FFmpeg", "ffmpeg loadBinary failed!");
		}

		@Override
		public void c() {
			SystemInfoLogger.debug("FFmpeg", "ffmpeg loadBinary success!");
		}

		@Override
		public void d() {
		}
	}

	private void loadVisibleThumbnails() {
		// Requests up to 21 seconds from startSlice, capped at the last second; e.g. startSlice 30
		// with clipCount 40 asks for 30 through 39. Each second i is passed as the string of i *
		// 1000000.
		int startSec = startSlice;
		int endSec = Math.min(clipCount - 1, startSec + 20);
		List<String> thumbPositions = new ArrayList<>();
		for (int i = startSec; i <= endSec; i += 1) {
			String position = String.valueOf(i * 1000000);
			thumbPositions.add(position);
		}
		thumbnailLoader.addSubscription(requestThumbnails(thumbPositions));
	}

	private Subscription requestThumbnails(List<String> positions) {
		return thumbnailLoader.loadThumbnails(positions)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ThumbnailLoader.Thumbnail>() {
					@Override public void onCompleted() {}

					@Override public void onError(Throwable throwable) {
						SystemInfoLogger.writeLog("VideoCropActivity", "update clips, error: "
								+ throwable.getMessage());
					}

					@Override public void onNext(ThumbnailLoader.Thumbnail aLong) {
						// A slot that is already filled is left alone, so overlapping requests
						// after several scrolls do not redraw cells.
						if (thumbs.get(aLong.timeSec) == null) {
							thumbs.set(aLong.timeSec, aLong.bitmap);
							clipAdapter.notifyItemChanged(aLong.timeSec);
						}
					}
				});
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			videoData = intent.getParcelableExtra("extra_video_info_data");
			source = intent.getIntExtra("extra_source", 0);
			if (videoData != null) {
				videoWidth = videoData.getWidth();
				videoHeight = videoData.getHeight();
			} else {
				SystemInfoLogger.writeLog("VideoCropActivity", "initVideoData = null, failed");
			}
			try {
				// A setVideoSource failure, including a missing VideoData, shows a toast, cancels
				// and finishes; a source without a video track does the same.
				thumbnailLoader.setVideoSource(videoData.getData());
			} catch (Exception e) {
				SystemInfoLogger.writeLog("VideoCropActivity", "setdatasource failed: "
						+ (videoData == null || videoData.getData() == null ? "null" : videoData.getData()));
				Toast.makeText(this, getString(R.string.fy), Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
			if (!thumbnailLoader.hasVideoTrack()) {
				Toast.makeText(this, getString(R.string.fy), Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
		// The end handle starts 20 cells in, which is 20000 ms while scrollOffset is still 0;
		// onPlayerReady later lowers endTime for shorter videos.
		endFence = cellWidth * 20;
		endTime = frameToMillis(endFence);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the player that onStop released, with autoplay false.
		initPlayer(false);
	}

	@Override protected void onPause() {
		super.onPause();
		LogUtil.info("VideoCropActivity", "onPause, ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePlayer();
		LogUtil.info("VideoCropActivity", "onStop, ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ffmpeg.a();
		releasePlayer();
	}

	private void initPlayer(boolean autoplay) {
		// A player is built only when none exists, so callbacks are registered once per player; an
		// existing surface is attached here, otherwise onSurfaceTextureAvailable attaches it
		// later.
		if (player == null) {
			player = new com.android.a.b_2(createRenderBuilder(), true);
			playerCallbacks = new com.android.a.c.b_2();
			playerCallbacks.a();
			player.a((com.android.a.b_2.e) playerCallbacks);
			player.a((com.android.a.b_2.c_2) playerCallbacks);
			player.a((com.android.a.b_2.d_2) playerCallbacks);
			player.a((com.android.a.b_2.f) this);
			player.a((com.android.a.b_2.e) this);
			if (surface != null) {
				player.a(surface);
			}
			player.a(0L);
		}
		player.b();
		player.a(false);
		player.b(autoplay);
		LogUtil.info("VideoCropActivity", "mClips: " + clipCount);
	}

	private void releasePlayer() {
		if (player != null) {
			player.c();
			// Both references are nulled so the next initPlayer builds a fresh pair.
			player = null;
			playerCallbacks.b();
			playerCallbacks = null;
		}
	}

	private void onPlayerReady() {
		// The body runs once per activity, on the first ready state. Example: a 45300 ms video
		// gives endTime 20000 and clipCount 46, the last cell covering the final partial second.
		if (thumbsReady) {
			return;
		}
		thumbsReady = true;
		int duration = (int) player.a().getDuration();
		endTime = Math.min(20 * 1000, duration);
		clipCount = (duration + 999) / 1000;
		updateDurationLabel();
		draggerView.setMaxClip(clipCount);
		thumbs.clear();
		for (int i = 0; i < clipCount; i += 1) {
			thumbs.add(null);
		}
		clipAdapter.notifyDataSetChanged();
		loadVisibleThumbnails();
	}

	public void seekTo(int positionMs) {
		// Clearing frameRendered first makes waitForPlaybackReady wait for a frame at the new
		// position.
		frameRendered = false;
		if (player != null) player.a(positionMs);
	}

	public int currentPosition() {
		// Reports 0 when the player has been released.
		return (player == null || player.a() == null)
				? 0 : (int) player.a().getCurrentPosition();
	}

	private void setStartFence(int fence) {
		// Fence and time are kept in step; the time depends on scrollOffset at call time.
		startFence = fence;
		startTime = frameToMillis(fence);
	}

	private void setEndFence(int fence) {
		endFence = fence;
		endTime = frameToMillis(fence);
	}

	private com.android.a.b_2.g createRenderBuilder() {
		LogUtil.info("VideoCropActivity", "getRenderBuilder, videoData: " + videoData.getData());
		String userAgent = Util.getUserAgent(App.getAppContext(), "livelocker-ExoPlayer");
		Uri ringtoneUri = Uri.parse(videoData.getData());
		return new com.android.a.c_2(App.getAppContext(), userAgent, ringtoneUri, 0);
	}

	@Override public void a(boolean playWhenReady, int playbackState) {
		String stateString = "playWhenReady=" + playWhenReady +
				", playbackState=";
		// Only state 4 acts beyond logging: it calls onPlayerReady, which ignores every ready
		// after the first.
		switch (playbackState) {
			case 3:
				stateString += "buffering";
				break;
			case 5:
				stateString += "ended";
				break;
			case 1:
				stateString += "idle";
				break;
			case 2:
				stateString += "preparing";
				break;
			case 4:
				stateString += "ready";
				onPlayerReady();
				break;
			default:
				stateString += "unknown";
				break;
		}
		Log.i("VideoCropActivity", "onStateChanged: " + stateString + ", clip: " + clipCount);
	}

	@Override public void e_() {
	}

	@Override public void a(Exception e) {
	}

	@Override public void b() {
		// Goes through setPlaying so the icon and DraggerView change along with the player.
		setPlaying(false);
	}

	@Override public void a(int width, int height,
			int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		// The reported size replaces the intent values; the transform and crop limits are
		// recomputed before the hint may fade in.
		videoWidth = width;
		videoHeight = height;
		computeFitTransform();
		fadeInControls();
	}

	/**
	 * Move cropping window.
	 * @param deltaX positive value means moving left.
	 */
	private void moveCropWindow(float deltaX, float deltaY) {
		// Rebuilds the same cover scale as computeFitTransform and adds the clamped translation;
		// in the 1920x1080-in-1080x1920 example scrollX stays between about -1166 and 1166.
		if (needsHorizontalCrop) {
			int width = textureView.getWidth();
			int height = textureView.getHeight();
			float videoRatio = videoWidth * 1.0f / width;
			float scaleY = videoHeight * 1.0f / height;
			float extraScale = Math.max(1.0f / videoRatio, 1.0f / scaleY);
			int cX = width / 2;
			int cY = height / 2;
			Matrix matrix = new Matrix();
			matrix.setScale(videoRatio * extraScale, scaleY * extraScale, cX, cY);
			scrollX -= deltaX;
			scrollX = Math.max(Math.min(maxOffsetX / 2, scrollX), -maxOffsetX / 2);
			matrix.postTranslate(scrollX, 0);
			textureView.setTransform(matrix);
			textureView.invalidate();
		}
	}

	private void computeFitTransform() { // Fit in y-direction.
		// Scaling x by videoRatio and y by scaleY undoes the stretch that fills the view, and
		// extraScale then enlarges both equally until the video covers it. A 1920x1080 video in a
		// 1080x1920 view gives factors 3.16 and 1.0 and cropWidth 607, and since 1920 > 910.5 a
		// horizontal crop with maxOffsetX about 2333.
		int width = textureView.getWidth();
		int height = textureView.getHeight();
		float videoRatio = videoWidth * 1.0f / width;
		float scaleY = videoHeight * 1.0f / height;
		float extraScale = Math.max(1.0f / videoRatio, 1.0f / scaleY);
		int cX = width / 2;
		int cY = height / 2;
		Matrix matrix = new Matrix();
		matrix.setScale(videoRatio * extraScale, scaleY * extraScale, cX, cY);
		scale = extraScale;
		cropWidth = videoHeight * width / height;
		if (videoWidth > cropWidth * 1.5) {
			needsHorizontalCrop = true;
			maxOffsetX = videoWidth * extraScale - width;
		}
		textureView.setTransform(matrix);
	}

	@Override public void surfaceCreated(SurfaceHolder holder) {
		// The SurfaceHolder callbacks only hand a new surface to an existing player; onCreate
		// wires the TextureView listener instead.
		if (player != null) {
			player.a(holder.getSurface());
		}
	}

	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
			int height) {
		// The previous Surface is released before wrapping the new texture, so only one is held.
		if (surface != null) {
			surface.release();
		}
		surface = new Surface(surfaceTexture);
		if (player != null) {
			player.a(surface);
		}
	}

	@Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
			int height) {
	}

	@Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture.
		return true;
	}

	@Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		// Only the first update after a seek matters, since seekTo is what clears the flag.
		if (!frameRendered) {
			frameRendered = true;
		}
	}

	private int frameToMillis(int fence) {
		  // One cellWidth of strip equals 1000 ms. With cellWidth 54, scrollOffset 540 and fence
		  // 108: (540 + 108) * 1000 / 54 = 12000 ms.
		  return ((scrollOffset + fence)
				* 1000 * 1) / cellWidth;
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive, and
	 * drops messages once it is gone; onCreate hands it to DraggerView.
	 */
	public static final class VideoHandler extends Handler {
		private static final int SEEK_POSITION = 1;
		private static final int SEEK_SECOND = 2;
		private static final int SEEK_FENCE = 3;
		private static final int SEEK_END = 4;
		private static final int SEEK_START = 5;

		private final WeakReference<VideoCropActivity> activityRef;

		public VideoHandler(VideoCropActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoCropActivity activity = activityRef.get();
			if (activity == null) {
				LogUtil.info("VideoCropActivity", "Got message for dead activity");
				return;
			}

			switch (msg.what) {
				case SEEK_POSITION:
					activity.seekTo(msg.arg1);
					break;
				case SEEK_SECOND:
					activity.setPlaying(false);
					// arg1 is taken as whole seconds here.
					activity.seekTo(msg.arg1 * 1000);
					break;
				case SEEK_FENCE:
					int fence = msg.arg1;
					LogUtil.info("VideoCropActivity", "seek_fence, mStartSlice: "
							+ activity.startSlice + ", fence: " + fence);
					activity.setPlaying(false);
					// The fence counts cells from startSlice, e.g. fence 3 with startSlice 10
					// seeks to 13000 ms.
					activity.seekTo((fence + activity.startSlice) * 1000);
					break;
				case SEEK_START:
					// Start and end moves each update the label, seek to the new edge and send the
					// same report.
					activity.setStartFence(msg.arg1);
					activity.updateDurationLabel();
					LogUtil.info("VideoCropActivity", "seek_start, mstartTime: " + activity.startTime);
					activity.seekTo(activity.startTime);
					if(activityRef.get() != null) {
						activityRef.get().reportTrimStarted();
					}
					break;
				case SEEK_END:
					activity.setEndFence(msg.arg1);
					activity.updateDurationLabel();
					LogUtil.info("VideoCropActivity", "seek_end, mEndTime: " + activity.endTime);
					activity.seekTo(activity.endTime);
					if(activityRef.get() != null) {
						activityRef.get().reportTrimStarted();
					}
					break;
			}
			super.handleMessage(msg);
		}

		public void sendPosition(int fence) {
			Message msg = obtainMessage(SEEK_POSITION, fence, 0);
			sendMessage(msg);
		}

		public void sendSeekFence(int fence) {
			Message msg = obtainMessage(SEEK_FENCE, fence, 0);
			sendMessage(msg);
		}

		public void sendSeekEnd(int fence) {
			Message msg = obtainMessage(SEEK_END, fence, 0);
			sendMessage(msg);
		}

		public void sendSeekStart(int fence) {
			Message msg = obtainMessage(SEEK_START, fence, 0);
			sendMessage(msg);
		}
	}

	private void updateDurationLabel() {
		int durationMs = endTime - startTime;
		// Example: 12300 ms becomes 13 and "00:13"; 5000 ms becomes "00:05".
		int durationS = (durationMs + 999) / 1000; // Round up.
		String duration = durationS < 10 ? "00:0" + durationS : "00:" + durationS;
		durationText.setText(duration);
	}
}
