/*
 * Binds a video's thumbnail into a recycled list row. A cached thumbnail file is shown directly;
 * otherwise the image is cleared and VideoThumbnailCache loads one asynchronously, with a callback
 * that checks the row still shows that video.
 */
package com.cmcm.livelock.album.holder;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.cache.VideoThumbnailCache;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.FileUtil;
import com.cmcm.livelock.util.LogUtil;

public class VideoViewHolder extends BaseViewHolder {

	private VolleyImageView thumbnail;

	public VideoViewHolder(View view) {
		super(view);
		thumbnail = (VolleyImageView) view.findViewById(R.id.f7);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void bindVideo(final VideoData data) {
		String path = (String) VideoThumbnailCache.getInstance().getThumbnailPaths().get(data.getId());
		if (FileUtil.fileExists(path)) {
			// Both branches tag the view with the video id under the key the callback checks, so a
			// late result from an earlier binding of this row is dropped.
			thumbnail.setTag(99900000, data.getId());
			thumbnail.setImageUrl(path);
		} else {
			// Clearing first keeps a recycled row from showing the previous video's thumbnail
			// while the new one loads.
			thumbnail.setImageUrl(null);
			thumbnail.setTag(99900000, data.getId());
			VideoThumbnailCache.getInstance().loadThumbnail(App.getAppContext(), data.getId(),
					new VideoThumbnailCache.ThumbnailCallback() {
						@Override
						public void onLoaded(String imagePath) {
							// Only apply if the holder has not been rebound to another video meanwhile
							if (((Integer) thumbnail.getTag(99900000)).intValue() == data.getId()) {
								thumbnail.setImageUrl(imagePath);
							}
						}

						@Override
						public void onFailed(String error) {
							// A failed load is only logged; the row stays blank.
							LogUtil.info("VideoMediaStoreActivity", error);
						}
					});
		}
	}
}
