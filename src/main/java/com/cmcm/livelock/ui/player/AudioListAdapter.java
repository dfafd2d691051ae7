/*
 * Shows a list of audio items whose row button tracks download and playback progress, using one
 * state object shared by all rows instead of a state per row. Clicks go through
 * updateDownloadStates when the item has no local path and through updateStates when it has one.
 * Both switch currentState and call enterState, and binding then asks currentState to draw each
 * row. playingIndex and downloadingIndex mark the single playing row and the single downloading
 * row, with -1 meaning none; NormalState.enterState clears both through resetStates. Download and
 * player callbacks store progress in AudioInfo (type for download, duration for playback) so a
 * rebind can redraw it, and also push it to the visible button.
 */
package com.cmcm.livelock.ui.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.AudioInfo;
import com.cmcm.livelock.download.AudioLoaderManager;
import com.cmcm.livelock.download.core.ApiError;
import com.cmcm.livelock.ui.cover.widget.ProgressHoverButton;
import com.cmcm.livelock.ui.widget.listView.ListEventListener;
import com.cmcm.livelock.ui.widget.listView.ListScrollListener;
import com.cmcm.livelock.ui.widget.listView.adapter.BaseListAdapter;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

public class AudioListAdapter extends BaseListAdapter<AudioInfo> {

    private AudioItemCallback callback;

    /**
     * One state object serves every row; rows other than playingIndex or downloadingIndex get only
     * the base drawing from ItemState.bind.
     */
    private ItemState currentState;
    private ItemState normalState;
    private ItemState playState;
    private ItemState downloadState;
    private ItemState stopState;
    private OnAudioSelectedListener selectListener;
    /**
     * Created on the constructing thread's looper and passed to AudioLoaderManager with every
     * download.
     */
    private Handler handler = new Handler();
    private MusicPlayer player;
    private RecyclerView recyclerView;
    /**
     * Row whose track the player holds, or -1. It is kept through a pause, so clicking the same
     * row again resumes instead of restarting.
     */
    private int playingIndex;
    private int downloadingIndex;
    /**
     * A cover click sets this true and a row click sets it false, both on items not yet
     * downloaded. It decides whether a finished download starts playback or only reports the
     * selection.
     */
    private boolean pendingPlay;

    public AudioListAdapter(Context context) {
        super(context, R.layout.bq);
        initStates();
    }

    private void initStates() {

        // Only one player exists, so at most one row plays at a time.
        player = new ExoMusicPlayer();
        normalState = new NormalState(this);
        downloadState = new DownloadingState(this);
        playState = new PlayingState(this);
        stopState = new StopState(this);
        currentState = normalState;
        playingIndex = -1;
        downloadingIndex = -1;
        pendingPlay = false;
    }

    private void setState(ItemState state) {
        currentState = state;
    }

    @Override
    public void setEventListener(ListEventListener listener) {

    }

    @Override
    public void setScrollListener(ListScrollListener listener) {
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {

        final AudioInfo audioInfo = getItem(position);
        holder.setText(R.id.is, audioInfo.getName());
        holder.setText(R.id.it, audioInfo.getDescription());
        final VolleyImageView imageView = (VolleyImageView) holder.getView(R.id.ir);
        imageView.setDefaultImageResId(R.drawable.dr);

        // A row click with no local file starts or cancels a download without autoplay. With a
        // file it only reports the selection and onPlayClick, and the playback state is left
        // untouched.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(audioInfo.getAudioLocalPath())) {
                    pendingPlay = false;
                    updateDownloadStates(holder, position, audioInfo);
                    if (callback != null) {
                        callback.onDownloadClick(audioInfo);
                    }
                } else {
                    if (selectListener != null) {
                        selectListener.onAudioSelected(audioInfo);
                    }
                    if (callback != null) {
                        callback.onPlayClick(audioInfo);
                    }
                }
            }
        });
        // A cover click downloads with autoplay when no file is present; otherwise it toggles
        // playback through updateStates.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(audioInfo.getAudioLocalPath())) {
                    pendingPlay = true;
                    updateDownloadStates(holder, position, audioInfo);
                    // isDownloading is read after updateDownloadStates. onPlayRequested therefore
                    // fires only when this click started a download, because cancelling through
                    // NormalState resets downloadingIndex to -1.
                    if (callback != null && isDownloading()) {
                        callback.onPlayRequested(audioInfo);
                    }
                } else {
                    updateStates(holder, position, audioInfo);
                }
            }
        });
        // Drawing of the button is delegated to the shared state. Example: with PlayingState
        // current and playingIndex 3, only row 3 gets drawable ds and its stored duration as
        // progress.
        currentState.bind(holder, position, audioInfo);
        imageView.setImageUrl(audioInfo.getImageUrl());

    }

    private boolean isDownloading() {
        return getDownloadingIndex() != -1;
    }

    /**
     * Coming from DownloadingState, the code first drops to NormalState, which cancels the
     * download, so the chain below then moves to PlayingState. Example: row 2 is playing and the
     * cover of row 5 is clicked. Since 5 != 2, NormalState stops the player and sets playingIndex
     * to -1, then PlayingState's play() sees 5 != -1 and starts row 5 fresh. Clicking row 2
     * instead pauses it via StopState, and a later click on row 2 resumes, because playingIndex is
     * still 2.
     */
    private void updateStates(final BaseViewHolder holder, final int position, final AudioInfo audioInfo) {
        if (currentState instanceof DownloadingState) {
            setState(normalState);
            currentState.enterState(holder, position, audioInfo);
        }
        if (currentState instanceof NormalState) {
            setState(playState);
            currentState.enterState(holder, position, audioInfo);
        } else if (currentState instanceof PlayingState) {
            if (position == getPlayingIndex()) {
                setState(stopState);
                currentState.enterState(holder, position, audioInfo);
            } else {
                setState(normalState);
                currentState.enterState(holder, position, audioInfo);

                setState(playState);
                currentState.enterState(holder, position, audioInfo);
            }
        } else if (currentState instanceof StopState) {
            if (position == getPlayingIndex()) {
                setState(playState);
                currentState.enterState(holder, position, audioInfo);
            } else {
                setState(normalState);
                currentState.enterState(holder, position, audioInfo);

                setState(playState);
                currentState.enterState(holder, position, audioInfo);
            }
        }
    }

    /**
     * When AudioLoaderManager reports isSingleDownloading, a click on the downloading row cancels
     * it by entering NormalState, and a click on any other row cancels that download and starts
     * this one. Otherwise a non-normal state is reset first, which stops playback, and then the
     * download starts.
     */
    private void updateDownloadStates(BaseViewHolder holder, int position, AudioInfo audioInfo) {
        if (AudioLoaderManager.getInstance().isSingleDownloading()) {
            if (getDownloadingIndex() == position) {
                setState(normalState);
                currentState.enterState(holder, position, audioInfo);
            } else {
                setState(normalState);
                currentState.enterState(holder, position, audioInfo);

                setState(downloadState);
                currentState.enterState(holder, position, audioInfo);
            }
        } else {
            if (!(currentState instanceof NormalState)) {
                setState(normalState);
                currentState.enterState(holder, position, audioInfo);
            }
            setState(downloadState);
            currentState.enterState(holder, position, audioInfo);
        }
    }

    /**
     * Base drawing used by all states: full progress and drawable dq on the button, plus dq on the
     * cover when audioId is negative. The button field holds the last row touched, so it is valid
     * only right after bind or enterState sets it.
     */
    abstract class ItemState {
        protected AudioListAdapter adapter;
        protected ProgressHoverButton button;

        public ItemState(AudioListAdapter adapter) {
            this.adapter = adapter;
        }

        public void bind(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            button = (ProgressHoverButton) holder.getView(R.id.hr);
            button.setProgress(100);
            button.setImageResource(R.drawable.dq);
            if (audioInfo.getAudioId() < 0) {
                VolleyImageView imageView = (VolleyImageView) holder.getView(R.id.ir);
                imageView.setImageResource(R.drawable.dq);
            }
        }

        public abstract void enterState(BaseViewHolder holder, int position, AudioInfo audioInfo);
    }

    class NormalState extends ItemState {

        public NormalState(AudioListAdapter adapter) {
            super(adapter);
        }

        @Override
        public void bind(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            super.bind(holder, position, audioInfo);

        }

        /**
         * Zeroes this item's stored playback progress (duration), download progress (type) and
         * position. resetStates then cancels downloads, stops the player and rebinds whichever
         * rows were marked.
         */
        @Override
        public void enterState(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            LogUtil.info("itemTag", "change to normal state");
            audioInfo.setDuration(0);
            audioInfo.setType(0);
            audioInfo.setPosition(0);
            button = (ProgressHoverButton) holder.getView(R.id.hr);
            button.setImageResource(R.drawable.dq);
            resetStates();
        }
    }

    class PlayingState extends ItemState {

        public PlayingState(AudioListAdapter adapter) {
            super(adapter);
        }

        @Override
        public void bind(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            super.bind(holder, position, audioInfo);
            button = (ProgressHoverButton) holder.getView(R.id.hr);
            if (adapter.getPlayingIndex() == position) {
                button.setImageResource(R.drawable.ds);
                button.setProgress(audioInfo.getDuration());
            }
        }

        @Override
        public void enterState(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            LogUtil.info("itemTag", "change to play state");
            button = (ProgressHoverButton) holder.getView(R.id.hr);
            button.setImageResource(R.drawable.ds);
            // play() starts a new track or resumes, depending on whether this row already holds
            // the player.
            adapter.play(holder, position, audioInfo);
        }
    }

    class StopState extends ItemState {

        public StopState(AudioListAdapter adapter) {
            super(adapter);
        }


        @Override
        public void bind(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            super.bind(holder, position, audioInfo);
            button = (ProgressHoverButton) holder.getView(R.id.hr);
            if (adapter.getPlayingIndex() == position) {
                button.setImageResource(R.drawable.dq);
            }
        }

        @Override
        public void enterState(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            LogUtil.info("itemTag", "change to stopPlay state");
            // Pauses instead of stopping, so the player and playingIndex survive for a resume.
            adapter.pausePlayer();
            if (callback != null) {
                callback.onStopClicked(audioInfo);
            }
            // The rebind lets StopState.bind redraw this row with drawable dq.
            notifyItemChanged(position);
        }
    }

    class DownloadingState extends ItemState {

        public DownloadingState(AudioListAdapter adapter) {
            super(adapter);
        }

        @Override
        public void bind(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            super.bind(holder, position, audioInfo);
            // The download listener keeps progress in the item's type field, so a row rebound
            // after a report of 40 shows 40.
            if (position == adapter.getDownloadingIndex()) {
                button.setProgress(audioInfo.getType());
                button.setImageResource(R.drawable.dx);
            }
        }

        @Override
        public void enterState(BaseViewHolder holder, int position, AudioInfo audioInfo) {
            LogUtil.info("itemTag", "change to download state");
            // The index is set before download() and notifyItemChanged, so the rebind draws this
            // row as downloading.
            adapter.setDownloadingIndex(position);
            button = (ProgressHoverButton) holder.getView(R.id.hr);
            button.setImageResource(R.drawable.dx);
            adapter.download(holder, position, audioInfo);
            notifyItemChanged(position);
        }
    }

    private void download(final BaseViewHolder holder, final int position, final AudioInfo audioInfo) {
        // Progress is saved into audioInfo.type for rebinding and pushed to the visible button.
        // getProgressButton returns null when the row is off-screen, and then only the saved value
        // changes.
        AudioLoaderManager.getInstance().downloadAudio(audioInfo, handler, new AudioLoaderManager.AudioDownloadListener() {
            @Override
            public void onProgress(int progress) {
                audioInfo.setType(progress);
                ProgressHoverButton button = getProgressButton(position);
                if (button != null) {
                    button.setProgress(progress);
                }
            }

            // A failure only informs the callback; the state and downloadingIndex stay as they
            // are.
            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onDownloadFailed(audioInfo);
                }
            }

            @Override
            public void onSuccess(@NonNull AudioInfo localInfo, @NonNull ApiError error) {

                if (callback != null) {
                    callback.onDownloadSuccess(audioInfo);
                }
                // NormalState cancels downloads and clears downloadingIndex before the optional
                // switch to PlayingState hands this item to play().
                setState(normalState);
                currentState.enterState(holder, position, audioInfo);

                if (pendingPlay) {
                    setState(playState);
                    currentState.enterState(holder, position, audioInfo);
                } else {
                    if (selectListener != null) {
                        selectListener.onAudioSelected(localInfo);
                    }
                }
            }

            // Resets the row and shows a short toast with string bw.
            @Override
            public void onError(@NonNull ApiError error) {
                setState(normalState);
                currentState.enterState(holder, position, audioInfo);
                Toast.makeText(context, R.string.bw, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stops the player and cancels downloads without clearing the indices or the current state;
     * onDetach does the full reset.
     */
    public void release() {
        if (player != null) {
            player.stop();
        }
        AudioLoaderManager.getInstance().cancelDownloads();
    }

    private void cancelDownload() {
        AudioLoaderManager.getInstance().cancelDownloads();
    }

    /**
     * A new position sets a new source and listener and calls play(), which builds a fresh player;
     * the same position only resumes. Both paths report onPlayToggled.
     */
    private void play(BaseViewHolder holder, int position, AudioInfo audioInfo) {
        if (player != null) {
            if (position != getPlayingIndex()) {
                setPlayingIndex(position);
                final ProgressHoverButton button = (ProgressHoverButton) holder.getView(R.id.hr);
                player.setUrl(audioInfo.getAudioLocalPath());
                player.setListener(new MusicPlayer.PlayerListener() {
                    @Override
                    public void onStarted() {
                        // ExoMusicPlayer calls onStarted from notifyFinished, so this reset to
                        // NormalState runs when polling sees playback state 1 or 5.
                        setState(normalState);
                        currentState.enterState(holder, position, audioInfo);
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Playback percent is stored in duration so PlayingState.bind can redraw
                        // it after a rebind.
                        audioInfo.setDuration(progress);
                        ProgressHoverButton button = getProgressButton(position);
                        if (button != null) {
                            button.setProgress(progress);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SystemInfoLogger.writeLog("itemTag", "failed play muscic:" + throwable.getMessage());
                        // After logging the message, the row returns to NormalState, which stops
                        // the player and clears playingIndex.
                        setState(normalState);
                        currentState.enterState(holder, position, audioInfo);
                    }


                });
                player.play();
                if (callback != null) {
                    callback.onPlayToggled(audioInfo);
                }
            } else {
                player.resume();
                if (callback != null) {
                    callback.onPlayToggled(audioInfo);
                }
            }
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * recyclerView must be set through setRecyclerView before any progress arrives. Returns null
     * when no holder is laid out at that position.
     */
    private ProgressHoverButton getProgressButton(int position) {
        ProgressHoverButton button = null;
        BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            button = (ProgressHoverButton) viewHolder.getView(R.id.hr);
        }
        return button;
    }

    private void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public void setSelectListener(OnAudioSelectedListener listener) {
        this.selectListener = listener;
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    private void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public int getDownloadingIndex() {
        return downloadingIndex;
    }

    private void setDownloadingIndex(int downloadingIndex) {
        this.downloadingIndex = downloadingIndex;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Full reset: cancels downloads, stops the player and clears both indices.
     */
    public void onDetach() {
        resetStates();
    }

    /**
     * Both downloads and the player are stopped before the indices are cleared. notifyItemChanged
     * receives the old index, so it runs before the index is set to -1.
     */
    private void resetStates() {
        cancelDownload();
        if (getDownloadingIndex() != -1) {
            notifyItemChanged(getDownloadingIndex());
            downloadingIndex = -1;
        }
        stopPlayer();
        if (getPlayingIndex() != -1) {
            notifyItemChanged(getPlayingIndex());
            playingIndex = -1;
        }
    }

    public void setCallback(AudioItemCallback callback) {
        this.callback = callback;
    }

    public interface OnAudioSelectedListener {
        void onAudioSelected(AudioInfo audioInfo);
    }

    /**
     * Every call site checks for null, so the host may leave the callback unset.
     */
    public interface AudioItemCallback {
        void onDownloadClick(AudioInfo audioInfo);

        void onPlayRequested(AudioInfo audioInfo);

        void onPlayClick(AudioInfo audioInfo);

        void onPlayToggled(AudioInfo audioInfo);

        void onStopClicked(AudioInfo audioInfo);

        void onDownloadFailed(AudioInfo audioInfo);

        void onDownloadSuccess(AudioInfo audioInfo);
    }
}
