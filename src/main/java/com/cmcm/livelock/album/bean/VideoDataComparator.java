/*
 * Orders VideoData newest first by dateAdded. The untyped compare casts both arguments, so the
 * list it sorts may hold only VideoData objects.
 */
package com.cmcm.livelock.album.bean;

import com.cmcm.livelock.bean.VideoData;

import java.util.Comparator;

public class VideoDataComparator implements Comparator {
	public int compare(Object first, Object second) {
		return compareVideos((VideoData)first, (VideoData)second);
	}
	// Newest first
	public int compareVideos(VideoData first, VideoData second){
		return first.getDateAdded() > second.getDateAdded()? -1 : (first.getDateAdded() < second.getDateAdded()? 1 : 0);
	}
}
