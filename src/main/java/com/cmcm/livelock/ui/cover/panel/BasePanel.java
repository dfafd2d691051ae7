package com.cmcm.livelock.ui.cover.panel;

import android.content.Context;
import android.view.View;

import com.cmcm.livelock.bean.VideoInfo;

/**
 * Keeps the context and the listener that concrete panels notify on close or video change;
 * setListener must be called before createView.
 */
public abstract class BasePanel implements CoverPanel {
    protected Context context;
    Listener listener;

    BasePanel(Context context) {
        this.context = context;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract View createView();

    public interface Listener {
        void onVideoChanged(VideoInfo videoInfo);

        void onClose();
    }
}
