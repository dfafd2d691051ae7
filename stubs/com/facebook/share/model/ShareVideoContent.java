/*
 * Stand-in for the Facebook SDK (com.facebook.share.model): a video to share, with title and
 * description. The stand-in ShareDialog shares nothing, so the builder keeps none of the values.
 */
package com.facebook.share.model;

public final class ShareVideoContent {

    public static final class Builder {

        public Builder setVideo(ShareVideo shareVideo) {
            return this;
        }

        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent();
        }
    }
}
