/*
 * Binds video folders for VideoMediaStoreActivity. Each row shows the folder name and up to three
 * thumbnails, and a click reports the folder through OnFolderClickListener. When showHeader is
 * false, position 0 becomes a HeaderViewHolder row whose click calls onCreateAlbumClick instead.
 * Thumbnails come from VideoThumbnailCache: a cached file path is applied at once; otherwise the
 * cache loads one, and the callback applies it only if the view still belongs to the same video.
 */
package com.cmcm.livelock.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.album.holder.HeaderViewHolder;
import com.cmcm.livelock.album.bean.VideoFolder;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.cache.VideoThumbnailCache;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.widget.listView.adapter.BaseListAdapter;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.FileUtil;
import com.cmcm.livelock.util.LogUtil;

public class VideoFolderAdapter extends BaseListAdapter {

	/**
	 * Read once per adapter from VideoMediaStoreActivity.canShowHeader, which returns true, so
	 * getItemViewType currently gives MAX_VALUE for every position.
	 */
	private boolean showHeader = VideoMediaStoreActivity.canShowHeader();
	private OnFolderClickListener listener;

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public VideoFolderAdapter(Context context) {
		super(context, R.layout.bf);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// These lookups run for both holder kinds, before the branch; only the folder branch uses
		// them.
		TextView albumText = (TextView) holder.getView(R.id.i1);
		VolleyImageView[] thumbViews = new VolleyImageView[] {
				(VolleyImageView) holder.getView(R.id.i3),
				(VolleyImageView) holder.getView(R.id.i5),
				(VolleyImageView) holder.getView(R.id.i7)
		};
		View[] thumbViewContainers = new View[] {
				holder.getView(R.id.i2),
				holder.getView(R.id.i4),
				holder.getView(R.id.i6)
		};
		// The branch depends on the holder class from createHolder, not on the position, so
		// the view type and the bind path cannot disagree.
		if (holder instanceof HeaderViewHolder) {
			HeaderViewHolder mHolder = (HeaderViewHolder) holder;
			mHolder.setGradientBackground();
			mHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onCreateAlbumClick();
					}
				}
			});
		} else {
			// The items are expected to be VideoFolder objects; the click listener captures this
			// folder object rather than the position.
			final VideoFolder folder = (VideoFolder) getItem(position);
			albumText.setText(folder.getName());
			bindFolderThumbnails(thumbViews, thumbViewContainers, folder);
			holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFolderClick(folder);
					}
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Integer.MIN_VALUE and MAX_VALUE are the only two types; createHolder tests for
		// MIN_VALUE alone.
		if (!showHeader && position == 0) {
			type = Integer.MIN_VALUE;
		} else {
			type = Integer.MAX_VALUE;
		}
		return type;
	}

	@Override
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;
		if (viewType == Integer.MIN_VALUE) {
			View headerView = LayoutInflater.from(context).inflate(R.layout.br, parent, false);
			holder = new HeaderViewHolder(headerView);
		} else {
			View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new BaseViewHolder(itemView);
		}
		return holder;
	}

	public void setOnFolderClickListener(OnFolderClickListener listener) {
		this.listener = listener;
	}

	public interface OnFolderClickListener {
		void onFolderClick(VideoFolder folder);
		void onCreateAlbumClick();
	}

	private void bindFolderThumbnails(final VolleyImageView[] thumbViews,
										View[] thumbViewContainers, final VideoFolder folder) {
		// Example: a folder with two videos shows containers 0 and 1 and leaves container 2
		// invisible, so the row keeps its layout.
		int videoCount = folder.getVideos().size();
		for (int i = 0; i < thumbViewContainers.length; i++) {
			// Every container is hidden first, so a recycled row never keeps a thumbnail from the
			// folder it showed before.
			thumbViewContainers[i].setVisibility(View.INVISIBLE);
			if (i < videoCount) {
				final VideoData videoData = folder.getVideos().get(i);
				final int index = i;
				thumbViewContainers[i].setVisibility(View.VISIBLE);

				// The image is cleared and the view tagged with this video's id before any load
				// starts, so the callback can tell whether the view was rebound in the meantime.
				thumbViews[i].setImageUrl(null);
	            thumbViews[i].setTag(999999990, videoData.getId());

                String mCurThumbPath = VideoThumbnailCache.getInstance().getThumbnailPaths().get(videoData.getId());
				if (FileUtil.fileExists(mCurThumbPath)) {
					// thumbnail already cached, apply it directly
					thumbViews[i].setImageUrl(mCurThumbPath);
				} else {
					// thumbnail not cached yet, load it
					VideoThumbnailCache.getInstance().loadThumbnail(App.getAppContext(),
							videoData.getId(), new VideoThumbnailCache.ThumbnailCallback() {
								@Override
								public void onLoaded(String mThumbPath) {
									// the view may have been bound to another video meanwhile
									if ((Integer) thumbViews[index].getTag(999999990) == videoData.getId()) {
										thumbViews[index].setImageUrl(mThumbPath);
									}
								}

								@Override
								public void onFailed(String message) {
									// On failure the view stays cleared and only a log entry is
									// written.
									LogUtil.info("albumAdapter", message);
								}
							});
				}
			}
		}
	}

}
