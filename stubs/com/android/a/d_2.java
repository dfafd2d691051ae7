/*
 * Stand-in for the vendor's player wrapper (com.android.a.d_2): the source of an audio track (a
 * local path or any URI MediaPlayer reads).
 */
package com.android.a;

import android.content.Context;
import android.net.Uri;

public class d_2 extends c_2 {

    public d_2(Context context, String userAgent, Uri uri) {
        super(context, userAgent, uri);
    }
}
