/*
 * Stand-in for the vendor's player wrapper (com.android.a.c_2, the obfuscated name of
 * com.android.player.VideoRendererBuilder): the source of a local video (a file path, "file://" or
 * "content://" URI, or an "/android_asset/" path), or of any URI MediaPlayer reads (http requests
 * carry the user agent). The fourth argument (the video's record, or its encryption version) chose
 * the vendor's decoder for encrypted files; this stand-in plays files as they are stored.
 */
package com.android.a;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import com.cmcm.livelock.bean.VideoInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class c_2 implements b_2.g {

    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    protected c_2(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    public c_2(Context context, String userAgent, Uri uri, VideoInfo videoInfo) {
        this(context, userAgent, uri);
    }

    public c_2(Context context, String userAgent, Uri uri, int encryptedVersion) {
        this(context, userAgent, uri);
    }

    @Override
    public void a(MediaPlayer player) throws IOException {
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if ((scheme == null || "file".equals(scheme)) && path != null && path.startsWith(ASSET_PREFIX)) {
            AssetFileDescriptor fd = context.getAssets().openFd(path.substring(ASSET_PREFIX.length()));
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        player.setDataSource(context, uri, headers);
    }
}
