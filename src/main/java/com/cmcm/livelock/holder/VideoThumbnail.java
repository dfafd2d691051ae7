/*
 * A read-only pair of a video and a bitmap; UserVideoAdapter posts one on the default EventBus
 * when a share blur succeeds.
 */
package com.cmcm.livelock.holder;

import android.graphics.Bitmap;

import com.cmcm.livelock.bean.VideoInfo;

public class VideoThumbnail {

	private VideoInfo video;
	private Bitmap bitmap;

	public VideoThumbnail(VideoInfo video, Bitmap bitmap) {
		this.video = video;
		this.bitmap = bitmap;
	}

	public VideoInfo getVideo() {
		return video;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
