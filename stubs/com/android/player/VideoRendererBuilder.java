/*
 * Stand-in for the vendor's player wrapper: the local video source (com.android.a.c_2) under its
 * readable name.
 */
package com.android.player;

import android.content.Context;
import android.net.Uri;

import com.android.a.c_2;
import com.cmcm.livelock.bean.VideoInfo;

public class VideoRendererBuilder extends c_2 implements VideoPlayer.RendererBuilder {

    public VideoRendererBuilder(Context context, String userAgent, Uri uri, VideoInfo videoInfo) {
        super(context, userAgent, uri, videoInfo);
    }
}
