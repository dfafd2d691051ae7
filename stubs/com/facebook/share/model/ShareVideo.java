/*
 * Stand-in for the Facebook SDK (com.facebook.share.model): a video file to share. The stand-in
 * ShareDialog shares nothing, so the builder keeps no file.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {

    public static final class Builder {

        public Builder setLocalUrl(Uri url) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
