/*
 * Stand-in for the Facebook SDK (com.facebook.share.model): a link to share, with title and
 * description. The stand-in ShareDialog shares nothing, so the builder keeps none of the values.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    public static final class Builder {

        public Builder setContentUrl(Uri url) {
            return this;
        }

        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
