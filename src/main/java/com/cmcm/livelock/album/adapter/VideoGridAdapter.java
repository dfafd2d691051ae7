/*
 * Grid adapter for VideoAlbumActivity that shows AlbumItem entries, each either a date header or a
 * video. getItemViewType maps headers to 999 and videos to 1000. createHolder inflates a header
 * layout or a VideoViewHolder for those types. onBindViewHolder sets the date text or binds the
 * video and forwards clicks to OnVideoClickListener. The span lookup set in the constructor makes
 * each header take a full row.
 */
package com.cmcm.livelock.album.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.album.holder.VideoViewHolder;
import com.cmcm.livelock.album.bean.AlbumItem;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.ui.widget.listView.adapter.BaseListAdapter;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;

import java.util.List;

public class VideoGridAdapter extends BaseListAdapter {

	private OnVideoClickListener listener;
	private GridLayoutManager layoutManager;

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public VideoGridAdapter(Context context, GridLayoutManager layoutManager) {
		super(context, R.layout.bn);
		// The lookup calls getItem for each position, so the items must be AlbumItem objects
		// whenever the layout manager measures.
		this.layoutManager = layoutManager;
		// date headers span the whole row of 3 columns
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return ((AlbumItem) getItem(position)).isHeader()?3:1;
			}
		});
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, final int position) {
		if (getItemViewType(position) == 999) { // 999 marks a date header
			TextView dateText = (TextView) holder.getView(R.id.ip);
			dateText.setText(((AlbumItem) getItem(position)).getName());
		} else {
			// The cast holds because createHolder always makes a VideoViewHolder for any type
			// other than 999.
			VideoViewHolder mHolder = (VideoViewHolder) holder;
			VideoData video = ((AlbumItem) getItem(position)).getVideo();
			mHolder.bindVideo(video);
			mHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// The item is looked up again at click time from the captured position
						// rather than reusing video, so the reported video is whatever sits at
						// that position when tapped.
						listener.onVideoClick(((AlbumItem) getItem(position)).getVideo());
					}
				}
			});
		}
	}

	public void setOnVideoClickListener(OnVideoClickListener listener) {
		this.listener = listener;
	}

	public interface OnVideoClickListener {
		void onVideoClick(VideoData video);
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// 999 and 1000 must stay in step with the checks in onBindViewHolder and createHolder.
		if (((AlbumItem) getItem(position)).isHeader()) {
			type = 999;
		} else {
			type = 1000;
		}
		return type;
	}

	@Override
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;
		if (viewType == 999) {// 999 marks a date header
			View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bt, parent, false);
			holder = new BaseViewHolder(headerView);
		} else {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn, parent, false);
			holder = new VideoViewHolder(itemView);
		}
		return holder;
	}

	@Override
	public void setItems(List items) {
		super.setItems(items);
	}
}
