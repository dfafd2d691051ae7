/*
 * Stand-in for the vendor's player wrapper: the source at a URI (a local path or any URI
 * MediaPlayer reads; http requests carry the user agent), for StreamPlayer.
 */
package com.android.player;

import android.content.Context;
import android.net.Uri;

import com.android.a.d_2;

public class UriRendererBuilder extends d_2 implements StreamPlayer.RendererBuilder {

    public UriRendererBuilder(Context context, String userAgent, Uri uri) {
        super(context, userAgent, uri);
    }
}
