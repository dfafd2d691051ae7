/*
 * Callback for a chosen video or a chosen list position.
 */
package com.cmcm.livelock.settings.b;

import com.cmcm.livelock.bean.VideoInfo;

public interface VideoListener {
    void onVideoSelected(VideoInfo info);

    void onIndexSelected(int index);
}
