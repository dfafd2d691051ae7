/*
 * Panel contract: receive a video, toggle visibility, report width kind.
 */
package com.cmcm.livelock.ui.cover.panel;

import com.cmcm.livelock.bean.VideoInfo;

/**
 * 单个面板
 */
interface CoverPanel {
    void setVideo(VideoInfo videoInfo);

    void show();

    void hide();

    boolean isFullWidth();
}
