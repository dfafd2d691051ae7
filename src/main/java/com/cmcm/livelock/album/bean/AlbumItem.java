package com.cmcm.livelock.album.bean;

import com.cmcm.livelock.bean.VideoData;

/**
 * Plain holder that pairs a video with a display name, a selection flag and a header flag.
 */
public class AlbumItem {

	private VideoData video;
	private String name;
	private boolean selected;
	private boolean header;

	public VideoData getVideo() {
		return video;
	}

	public void setVideo(VideoData video) {
		this.video = video;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

}
