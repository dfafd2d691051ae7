/*
 * Turns a list of VideoInfo into pager pages and shares one MediaVideoPlayer among them. Each page
 * holds a thumbnail, a PlayerView and a buffer bar, wrapped together in a CoverPlayerView and kept
 * as a view tag. Only the page whose index equals the `position` field acts on texture events: it
 * gives the player a fresh Surface and replays when the last requested state is PLAY. It also
 * stops the player when its texture goes away. playCurrent prepares the current play path when it
 * differs from the player's data source, and streams download progress from VideoPathLoader into
 * the bound holder's buffer bar. bindPlayer should supply the holder before playback starts,
 * because playAt attaches whatever holder is bound at that moment.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.graphics.SurfaceTexture;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.android.player.listener.PlayerListener;
import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.MediaVideoPlayer;
import com.cmcm.livelock.bean.PlaybackCallback;
import com.cmcm.livelock.bean.PlayerController;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.bean.VideoPlayer;
import com.cmcm.livelock.cache.DownloadState;
import com.cmcm.livelock.cache.VideoPathLoader;
import com.cmcm.livelock.ui.cover.player.CoverPlayerView;
import com.cmcm.livelock.ui.widget.TopBufferBar;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.image.DefaultImageHelper;
import com.cmcm.livelock.video.VideoPathLoadHelper;
import com.google.android.exoplayer.text.Cue;

import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class PlayViewPagerAdapter extends PagerAdapter implements
		PlayerController {
    /**
     * One player for all pages; only the page at `position` ever hands it a surface.
     */
    private final MediaVideoPlayer player;
    private List<VideoInfo> videos = new ArrayList<>();
	private Surface surface;
	/**
	 * Last requested playback state; it stays null until a play, pause or reset call, and
	 * isSameState matches null against nothing.
	 */
	private PlaybackState state;
	/**
	 * Holder of the currently bound page, set by bindPlayer and cleared by resetPlayer; each
	 * holder call below skips when it is null.
	 */
	private CoverPlayerView holder;
    private VideoPathLoader loader;
    /**
     * Progress subscription for the current video, replaced on each loadCurrentInfo so only one
     * download reports at a time.
     */
    private Subscription playTask;
	private VisibilityListener visibilityListener;
	private View.OnClickListener clickListener;
	/**
	 * Index of the page allowed to drive the player; written by setPlayMode and returned by
	 * getState.
	 */
	private int position = 0;

	public PlayViewPagerAdapter(List<VideoInfo> videos,
			View.OnClickListener clickListener, VisibilityListener visibilityListener) {
		// A null list keeps the empty default, so getCount returns 0 instead of throwing.
		if (videos != null) {
            this.videos = videos;
			Log.i("test", "VideoLoader size: " + this.videos.size());
		}
		this.clickListener = clickListener;
		this.visibilityListener = visibilityListener;
		player = new MediaVideoPlayer();
        loader = new VideoPathLoader();
	}

	/**
	 * True only for a non-null play path that differs from what the player already holds; a null
	 * path leaves the player alone.
	 */
	private boolean isUrlChanged() {
		String url = currentUrl();
		return url != null && !url.equals(player.getDataSource());
	}

	/**
	 * @return true if the player is playing
	 */
	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * @param loop set whether the player should loop
	 */
	public void setLooping(boolean loop) {
		player.setLooping(loop);
	}

	public void setSoundEnabled(boolean enabled) {
		player.setSoundEnabled(enabled);
	}

	public void pauseHolder() {
	    if (holder != null) {
	        holder.pausePlayer();
	    }
	}

    public void resumeHolder() {
        if (holder != null) {
            holder.startPlayer();
        }
    }

    public void setCues(List<Cue> cues) {
        if (holder != null) {
            holder.setSubtitles(cues);
        }
    }

    public View getVideoView() {
        return holder != null ? holder.getVideoView() : null;
    }

    /**
	 * @param listener The playback listener
	 */
	public void setPlayerListener(PlayerListener listener) {
		if (player != null) {
			player.setPlayerListener(listener);
		}
	}

	/**
	 * Plays the current video, or seeks back to its start if it is already loaded.
	 */
	public void playCurrent() {
	    // Indices outside 0..count-1 do nothing; with 3 videos and position 3 neither branch runs.
	    if (!isOutOfRange()) {
            // A new URL needs a full prepare plus download tracking, while the same URL only
            // rewinds to 0 without re-preparing.
            if (isUrlChanged()) {
                playAt();

                loadCurrentInfo();
            } else {
                player.seekTo(0);
            }
        }
	}

	private void loadCurrentInfo() {
		VideoInfo info = getVideoInfo(position);
        // Dropping the older task stops a previous video's progress from reaching the current
        // buffer bar.
        if (playTask != null) {
            playTask.unsubscribe();
        }
        playTask = loader.prepareVideo(info).subscribe(new Subscriber<DownloadState>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable ex) {
            }

            @Override
            public void onNext(DownloadState state) {
                // Completion and errors are ignored; only progress reaches the bar, and only while
                // a holder is bound.
                if (holder != null) {
                    holder.setBufferProgress(state.getProgress());
                }
            }

        });
	}

    /**
	 * @param callback The playback callback
	 */
	public void setPlaybackCallback(PlaybackCallback callback) {
		if (player != null) {
			player.setCallback(callback);
		}
	}

	/**
	 * @return true if the player reports buffered media.
	 */
	public boolean hasBuffer() {
		// A buffered position of 0 or less counts as no buffer.
		return player != null && player.getBufferedPosition() > 0;
	}

	/**
	 * @return The current playback position.
	 */
	public long getCurrentPosition() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	/**
	 * @return The duration of the media.
	 */
	public int getDuration() {
		return player == null ? 0 : (int) player.getDuration();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The click listener is cleared before removal so the discarded page no longer points at
		// it.
		View view = (View) object;
		view.setOnClickListener(null);
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Not attached on inflate because addView below attaches it explicitly.
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.aq, container, false);
		view.setContentDescription(String.valueOf(position));
		view.setOnClickListener(clickListener);
		VolleyImageView image = (VolleyImageView) view
                .findViewById(R.id.gd);
        DefaultImageHelper.loadImage(image, videos.get(position).getVideoFrameUrl());
		image.setVisibility(View.VISIBLE);
		PlayerView playerView = (PlayerView) view
				.findViewById(R.id.gc);
		TopBufferBar bar = (TopBufferBar) view.findViewById(R.id.gb);
		final CoverPlayerView holder = new CoverPlayerView(playerView, image,
				bar);
		// The index under the default tag and the holder under R.id.v let code holding a page view
		// recover both.
		view.setTag(position);
		view.setTag(R.id.v, holder);
		container.addView(view);

		// Every page registers a listener, but the handlers act only when the captured index
		// matches the adapter's current position, so off-screen pages never take the shared
		// player.
		playerView.getTextureView().setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
					int width, int height) {
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// The old Surface is released before wrapping the new texture. Playback restarts
				// only if PLAY was the last request, for example when the texture is recreated.
				if (PlayViewPagerAdapter.this.position == position) {
					if (PlayViewPagerAdapter.this.surface != null) {
						PlayViewPagerAdapter.this.surface.release();
					}
					PlayViewPagerAdapter.this.surface = new Surface(surface);
					player.setSurface(PlayViewPagerAdapter.this.surface);
					if (isSameState(state, PlaybackState.PLAY)) {
						playAt();
					}
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning true lets the TextureView free its SurfaceTexture; the Surface wrapper
				// is released here and pausePlayer stops playback and records PAUSE.
				if (position == PlayViewPagerAdapter.this.position) {
					if (PlayViewPagerAdapter.this.surface != null) {
						PlayViewPagerAdapter.this.surface.release();
						PlayViewPagerAdapter.this.surface = null;
					}
					pausePlayer();
				}
				return true;
			}
		});
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by their View, since instantiateItem returns the view itself.
		return arg0 == arg1;
	}

	private boolean isOutOfRange() {
		return position < 0 || position >= getCount();
	}

	/**
	 * PLAY is recorded before preparing, so a later onSurfaceTextureAvailable repeats this call.
	 * Auto-play is off only when the encrypted version is 0.
	 */
	private void playAt() {
	    if (!isOutOfRange()) {
            VideoInfo info = getVideoInfo(position);
            String url = currentUrl();
            setState(PlaybackState.PLAY);
            LogUtil.info("PlayViewPagerAdapter", "playing position:" + position + " url:" + url
                    + "   videoId:" + info.getVideoId());
            player.setAutoPlay(!(0 == info
                    .getEncryptedVersion()));
            player.attachView(holder);
            player.setDataSource(url);
            player.prepare();
        }
	}

	private void setState(PlaybackState state) {
		this.state = state;
	}

	private String currentUrl() {
        return VideoPathLoadHelper.getPlayPath(getVideoInfo(position));
	}

	private static boolean isSameState(PlaybackState state,
			PlaybackState other) {
		// Null on either side never matches, so an unset state fails every check.
		return state != null && other != null && state.equals(other);
	}

	/**
	 * Sets the videos and refreshes the pager.
	 * 
	 * @param videos
	 *            The videos to show
	 */
	public void setVideos(List<VideoInfo> videos) {
		// Null or empty lists are ignored and the old videos stay shown.
		if (videos != null && videos.size() > 0) {
			this.videos = videos;
			notifyDataSetChanged();
		}

	}

	/**
	 * Returns null instead of throwing for an index outside the list, after printing the stack
	 * trace.
	 */
	public VideoInfo getVideoInfo(int position) {
		VideoInfo item = null;
		try {
			item = videos.get(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Moves to NOMAL and drops the holder, so a later showControls calls resume.
	 */
	private void resetPlayer() {
		if (player != null) {
			setState(PlaybackState.NOMAL);
			holder = null;
			player.stop();
		}
	}
	
	@Override
	public void unbindPlayer() {
		playAt();
	}

	@Override
	public void setPlayMode(int playMode) {
		position = playMode;
	}

	@Override
	public void hideControls() {
		resetPlayer();
	}

	/**
	 * Stops the player, whereas forcePause pauses it; both record PAUSE.
	 */
	public void pausePlayer() {
		if (player != null) {
			setState(PlaybackState.PAUSE);
			player.stop();
		}
	}

	public void forcePause() {
		setState(PlaybackState.PAUSE);
		player.pause();
	}

	public void forcePlay() {
		setState(PlaybackState.PLAY);
		player.resume();
	}

	@Override
	public int getState() {
		return position;
	}

	@Override
	public void bindPlayer(VideoPlayer player) {
		// Only CoverPlayerView instances are kept; any other VideoPlayer leaves the previous
		// holder in place.
		if (player instanceof CoverPlayerView) {
			this.holder = (CoverPlayerView) player;
		}
	}

	@Override
	public void showControls() {
		// Resumes only from NOMAL or PAUSE; PLAY or an unset state leaves the player untouched.
		if (isSameState(state, PlaybackState.NOMAL) || 
                isSameState(state, PlaybackState.PAUSE)) {
			player.resume();
		}
	}

	private static enum PlaybackState {
		NOMAL, PLAY, PAUSE, INIT, INITED
	}

	public static interface VisibilityListener {
		public void onStartUpdate();

		public void onFinishUpdate();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		if (visibilityListener != null) {
			visibilityListener.onStartUpdate();
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (visibilityListener != null) {
			visibilityListener.onFinishUpdate();
		}
	}
}
