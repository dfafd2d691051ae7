package com.cmcm.livelock.ui.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoPlayer;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;

/**
 * Row of a video feed: a TextureView (R.id.iw) under a cover image (R.id.iy). The player shows the
 * video by hiding the cover (release) and brings the cover back when it stops (start, stop, reset).
 */
public class VideoViewHolder extends BaseViewHolder implements VideoPlayer {

    private Surface surface;
    private int position;

    public VideoViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view that opens the video; R.id.j8 where the row has it, else the whole row.
     */
    public View getClickView() {
        View view = getView(R.id.j8);
        return view != null ? view : itemView;
    }

    /**
     * Back to the cover state.
     */
    public void resetView() {
        View cover = getView(R.id.iy);
        if (cover != null) {
            cover.setVisibility(View.VISIBLE);
        }
    }

    private void showVideo() {
        View cover = getView(R.id.iy);
        if (cover != null) {
            cover.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void start() {
        resetView();
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        resetView();
    }

    @Override
    public void reset() {
        resetView();
    }

    @Override
    public void release() {
        showVideo();
    }

    @Override
    public void prepare() {
    }

    /**
     * Keeps the clip position of the row's video.
     */
    @Override
    public void seekTo(int position) {
        this.position = position;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public boolean isPlaying() {
        View cover = getView(R.id.iy);
        return cover != null && cover.getVisibility() != View.VISIBLE;
    }

    /**
     * A new Surface over the row's SurfaceTexture (the one made before is released), or null while
     * the texture is not ready.
     */
    @Override
    public Surface getSurface() {
        TextureView textureView = (TextureView) getVideoView();
        SurfaceTexture texture = textureView != null ? textureView.getSurfaceTexture() : null;
        if (texture == null) {
            return null;
        }
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(texture);
        return surface;
    }

    @Override
    public View getRenderView() {
        return getVideoView();
    }

    /**
     * The row's TextureView keeps the layout's scaling.
     */
    @Override
    public void setRenderMode(int mode) {
    }

    @Override
    public View getVideoView() {
        return getView(R.id.iw);
    }
}
