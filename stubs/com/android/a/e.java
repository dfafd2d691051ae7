/*
 * Stand-in for the vendor's player wrapper (com.android.a.e): the source of a video streamed over
 * http (the request carries the user agent). The encrypted flag chose the vendor's decoder for
 * encrypted streams; this stand-in plays the stream as it is served.
 */
package com.android.a;

import android.content.Context;
import android.net.Uri;

public class e extends c_2 {

    public e(Context context, String userAgent, Uri uri, boolean encrypted) {
        super(context, userAgent, uri);
    }
}
