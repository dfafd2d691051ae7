/*
 * Shows the comment thread for one video over a blurred backdrop and posts new comments to it.
 * Callers use start, or loadBlurAndStart, which first fetches an image at screen size, blurs it
 * and then calls start; the video id, source and bitmap travel as intent extras. onCreate builds
 * the views before parseIntent creates the comment manager, resolves the video from one of three
 * stores by source, and loads the first page. Sending needs a logged-in account; otherwise a
 * dialog starts a login whose LoginStatus result, delivered through EventBus, retries the send. A
 * layout listener tracks the soft keyboard so the input loses focus when it closes.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.CommentInfo;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.community.manager.CommentLoaderManager;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.community.manager.CommunityVideoLoaderManager;
import com.cmcm.livelock.download.MarketVideoLoaderManager;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.login.FacebookLoginManager;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.state.LoginStatus;
import com.cmcm.livelock.report.CommentReport;
import com.cmcm.livelock.report.LoginReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.MyAlertDialog;
import com.cmcm.livelock.settings.ui.adapter.CommentAdapter;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.blur.BlurCallback;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.cmcm.livelock.util.blur.EmptyBlurCallback;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A class to comment video.
 *
 */
public class CommentActivity extends SwipeBackActivity implements View.OnClickListener {
	private View backgroundView;
	private UltimateRecyclerView recyclerView;

	/**
	 * Read from the intent in parseIntent; until then it and commentManager are null, so paging
	 * and sending do nothing.
	 */
	private String videoId;
	private VideoInfo videoInfo;
	private int from;
	private CommentLoaderManager commentManager;
	private CommentAdapter adapter;
	private EditText inputEditText;
	private FacebookLoginManager loginManager;
	private MyAlertDialog dialog;
	private Bitmap blurBitmap;
	private InputMethodManager inputMethodManager;

	/**
	 * Set before a comment request goes out and cleared in both of its callbacks, so repeated taps
	 * send only one request at a time.
	 */
	private boolean isSending = false;
	/**
	 * Makes the first text change report once per parseIntent; later edits are ignored.
	 */
	private boolean hasTyped;

	private boolean keyboardShown = false;
	private boolean isFirstLayout = true;
	/**
	 * Height gap between the root view and the content view measured on the first layout, used as
	 * the no-keyboard baseline.
	 */
	private int keyboardBaseHeight = 0;

	/**
	 * To start this activity.
	 *
	 * @param context    Context
	 * @param videoId    The specified video id which will be loading comments
	 * @param from       The source from which video was browsed
	 * @param blurBitmap The blurred background
	 */
	public static void start(Context context, String videoId, int from, Bitmap blurBitmap) {
		// The bitmap is passed as a parcelable extra, and this activity recycles it in onDestroy.
		Intent intent = new Intent(context, CommentActivity.class);
		// Needed because callers may pass a non-activity context, such as the blur callback in
		// loadBlurAndStart.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_video_id", videoId);
		intent.putExtra("extra_from", from);
		intent.putExtra("extra_blur_bitmap", blurBitmap);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Views must exist before parseIntent, because it sets the background and loads comments
		// into the adapter.
		initViews();
		parseIntent();

		// Registering after parseIntent keeps LoginStatus events from arriving before the comment
		// manager exists; the check avoids a second registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		setupKeyboardListener();
	}

	private void initViews() {
		backgroundView = findViewById(R.id.dj);
		findViewById(R.id.dl).setOnClickListener(this);
		recyclerView = (UltimateRecyclerView) findViewById(R.id.dm);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Reports once each time the list comes to rest, tagged with the source value.
					CommentReport.report(from, (byte) 9);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		adapter = new CommentAdapter(CommentActivity.this);
		((SimpleItemAnimator) recyclerView.get().getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.setAdapter(adapter);
		recyclerView.enableLoadMore();
		recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsBeforeMore, int maxLastVisiblePosition) {
				// Guards against paging before parseIntent has created the manager and against
				// requests after the manager reports the end of the data.
				if (commentManager != null && !commentManager.isNoMoreData()) {
					loadComments();
				}
			}
		});

		inputEditText = (EditText) findViewById(R.id.dn);
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!hasTyped) {
					hasTyped = true;
					CommentReport.report(from, (byte) 2);
				}
			}
		});
		inputEditText.setOnClickListener(this);
		findViewById(R.id.dp).setOnClickListener(this);
		recyclerView.setEmptyView(R.layout.bw, UltimateRecyclerView.EMPTY_VIEW_POLICY);
	}

	public void setupKeyboardListener() {
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		if (rootView != null) {
			final View contentView = rootView;

			contentView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The gap grows when the keyboard pushes the content up. Example: a
							// baseline of 75 and a gap of 875 give 800, over the 200 threshold, so
							// the keyboard counts as shown; back at 75 the difference is 0 and it
							// counts as hidden.
							int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
							if (isFirstLayout) {
								keyboardBaseHeight = heightDiff;
								isFirstLayout = false;
							}
							//判处输入法是否显示
							if (heightDiff - keyboardBaseHeight > 200) {
								// keyboardShown makes each callback fire once per transition, not
								// on every layout pass.
								if (!keyboardShown) {
									LogUtil.info("test", "input method show");
									onKeyboardShown();
								}
								keyboardShown = true;
							} else if (keyboardShown) {
								LogUtil.info("test", "input method hide");
								onKeyboardHidden();
								keyboardShown = false;
							}
						}
					}
			);
		}
	}

	private void onKeyboardShown() {
	}

	private void onKeyboardHidden() {
		onSoftInputHidden();
	}

	private void onSoftInputHidden() {
		inputEditText.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dl:
				finish();
				break;
			case R.id.dn:
				CommentReport.report(from, (byte) 1);
				break;
			case R.id.dp:
				CommentReport.report(from, (byte) 3);
				// A logged-out user gets the login dialog instead; the send is retried from
				// onEventMainThread after login.
				if (!Account.getInstance().isLoggedIn()) {
					showLoginDialog();
				} else {
					sendComment();
				}
				break;
			default:
		}
	}

	private void showLoginDialog() {
		// The dialog is built once and reused, so later taps only show it again.
		if (dialog == null) {
			final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.b7, null);
			view.findViewById(R.id.h1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentReport.report(from, (byte) 5);
					loginThenSend();
				}
			});

			view.findViewById(R.id.gz).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentReport.report(from, (byte) 6);
					dialog.dismiss();
				}
			});
			builder.setView(view);
			dialog = builder.createAndShowOutsideCancelable(this, false);
		}
		dialog.show();
		CommentReport.report(from, (byte) 4);
	}

	private void loginThenSend() {
		if (loginManager == null) {
			// Created lazily and kept in a field so onActivityResult can hand it the login
			// screen's result.
			loginManager = new FacebookLoginManager(this);
		}
		// The dialog is closed before the login flow starts, so it is not left over this screen.
		dismissDialog();
		// The request code 100003 comes back as the status extra, which onEventMainThread checks
		// to tell that the login began here.
		loginManager.login(CommentActivity.this, true, true, 100003);
	}

	public void onEventMainThread(LoginStatus status) {
		// On event code 0 the send is retried with whatever text is in the input at that point.
		if (status.getEvent() == 0) {
			CommentReport.report(from, (byte) 7);
			sendComment();
			if (status.getExtra() == 100003) {
				LoginReport.report((byte) 6);
			}
		} else if (status.getEvent() == 1) {
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (loginManager != null) {
			// The login manager gets the result before the framework handler; if no login started
			// here, the manager is null and the step is skipped.
			loginManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void sendComment() {
		// Whitespace-only input trims to empty and is only logged, so nothing is sent.
		String comment = inputEditText.getText().toString().trim();
		if (commentManager == null || TextUtils.isEmpty(comment)) {
			LogUtil.info("CommentActivity", "评论内容不能为空");
		} else {
			if (!isSending) {
				// When offline a toast is shown and isSending stays false, so the user can tap
				// again.
				if (!ActivityLauncher.isNetworkAvailable(this)) {
					Toast.makeText(this, getResources().getText(R.string.df), Toast.LENGTH_SHORT).show();
				} else {
					isSending = true;
					//关闭键盘
					inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

					commentManager.requestCommentInfo(videoId, comment, new CommentLoaderManager.CommentInfoCallback() {
						@Override
						public void onSuccess(@NonNull CommentInfo commentInfo) {
							CommentReport.report(from, (byte) 8);
							inputEditText.setText("");
							// Refreshes from the manager's cache rather than the network so the
							// new comment appears at once.
							reloadComments();

							CommunityExtraInfo extraInfo = CommunityExtraInfoManager.getInstance().getExtraInfo2(videoId);
							if (extraInfo != null) {
								// Adds one to the cached comment count for this video, e.g. 12
								// becomes 13, and saves it so other screens see the change.
								extraInfo.setComments(extraInfo.getComments() + 1);
								CommunityExtraInfoManager.getInstance().saveExtraInfo2(extraInfo);
							}

							isSending = false;
						}

						@Override
						public void onError(int status) {
							Toast.makeText(App.getInstance(), App.getInstance().getResources().getText(R.string.b1), Toast.LENGTH_SHORT).show();
							isSending = false;
						}
					});
				}
			}
		}
	}

	/**
	 * An empty or null cached list leaves the adapter as it is; otherwise the list is replaced and
	 * scrolled to the top so the newest entry is visible.
	 */
	private void reloadComments() {
		commentManager.loadCachedComments(new CommentLoaderManager.CommentListCallback() {
			@Override
			public void onLoaded(List<CommentInfo> commentList) {
				if (commentList != null && commentList.size() > 0) {
					if (adapter != null) {
						adapter.setItems(commentList);
						recyclerView.scrollToPosition(0);
						adapter.notifyItemChanged(0);
					}
				}
			}
		});
	}

	/**
	 * Asks the manager for the next page of this video's comments; a null or empty result switches
	 * off load-more so paging stops.
	 */
	private void loadComments() {
		if (commentManager != null) {
			commentManager.loadComments(videoId, new CommentLoaderManager.CommentListCallback() {
				@Override
				public void onLoaded(List<CommentInfo> commentList) {
					LogUtil.info("CommentActivity", "loadData : CommentList = " + (commentList == null ? "null" : commentList.size()));
					if (commentList != null && commentList.size() > 0) {
						if (adapter != null) {
							adapter.setItems(commentList);
						}
					} else {
						recyclerView.disableLoadMore();
					}
				}
			});
		}
	}

	private void parseIntent() {
		Intent intent = getIntent();
		// Without extras the method returns early: no manager is made, no background is set and
		// nothing loads.
		if (intent != null && intent.getExtras() != null) {
			videoId = intent.getStringExtra("extra_video_id");
			commentManager = new CommentLoaderManager(videoId);
			// Missing source extra defaults to 0, which selects the first store lookup.
			from = intent.getIntExtra("extra_from", 0);
			blurBitmap = intent.getParcelableExtra("extra_blur_bitmap");
			LogUtil.info("CommentActivity", "extra videoId = " + videoId + ", from = " + from);

			if (from == 0) {
				videoInfo = VideoInfoModel.getInstance().getVideoInfoById(videoId);
			} else if (from == 1) {
				videoInfo = MarketVideoLoaderManager.getInstance().findVideoInfo(videoId);
			} else if (from == 2) {
				videoInfo = CommunityVideoLoaderManager.getInstance().getVideoInfo2(videoId);
			}
			// A source other than 0, 1 or 2 also leaves the video null. It throws only when the
			// test file is present; otherwise it writes a log entry and carries on.
			if (videoInfo == null) {
				if (StorageCheckUtil.isTestFilePresent()) {
					throw new IllegalArgumentException("videoId not correct!");
				} else {
					SystemInfoLogger.writeLog("CommentActivity", "ERROR !! VideoInfo is NULL");
				}
			}
		} else {
			return;
		}

		hasTyped = false;
		setBlurBackground();

		loadComments();
	}

	public static void loadBlurAndStart(final Context context, final String videoId, final int from, String imageUrl) {
		// The activity starts in both cases: with the blurred bitmap, or with null after a load
		// failure.
		final BlurCallback callback = new EmptyBlurCallback() {
			@Override
			public void onBlurResult(Bitmap bitmap, int result) {
				CommentActivity.start(context, videoId, from, bitmap);
			}
		};
		com.android.volley.extra.h.a(context)
				.a(imageUrl, ActivityLauncher.getScreenWidth(context), ActivityLauncher.getScreenHeight(context),
						ImageView.ScaleType.CENTER, new com.android.volley.extra.h.a_2() {
							@Override
							public void a(Bitmap response) {
								BlurHelper.blurAsyncDefault(response, callback);
							}

							@Override
							public void a(Throwable e) {
								// Failure passes a null bitmap with result 1, so start runs with
								// no background image.
								callback.onBlurResult(null, 1);
							}
						});
	}

	/**
	 * Returns false and leaves the background untouched when the view is missing or the bitmap is
	 * null or already recycled.
	 */
	private boolean setBlurBackground() {
		if (backgroundView != null && blurBitmap != null && !blurBitmap.isRecycled()) {
			backgroundView.setBackground(new BitmapDrawable(backgroundView.getResources(), blurBitmap));
			return true;
		}
		return false;
	}

	private void recycleBlurBitmap() {
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			blurBitmap.recycle();
			// Clearing the field after recycling stops a second call from touching the released
			// bitmap.
			blurBitmap = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBlurBitmap();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
