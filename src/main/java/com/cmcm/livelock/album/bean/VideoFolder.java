/*
 * Holds a named list of videos that can be sorted newest first and sent through a Parcel.
 * writeToParcel writes the name and then the list, and the Parcel constructor reads them back in
 * that same order. The comparator is not parceled; both constructors create it.
 */
package com.cmcm.livelock.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.livelock.bean.VideoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoFolder implements Parcelable{

	private List<VideoData> videos;
	private String name;
	private VideoDataComparator comparator;

	public VideoFolder() {
		videos = new ArrayList<VideoData>();
		comparator=new VideoDataComparator();
	}

	public List<VideoData> getVideos() {
		return videos;
	}

	public void addVideo(VideoData videoData) {
		videos.add(videoData);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(videos);
	}

	/**
	 * The reads must stay in writeToParcel's order, name then typed list, or the Parcel is
	 * misread.
	 */
	protected VideoFolder(Parcel in) {
		name = in.readString();
		videos = in.createTypedArrayList(VideoData.CREATOR);
		comparator=new VideoDataComparator();
	}

	/**
	 * Sorts the list in place, so a list already taken from getVideos shows the new order. A null
	 * or empty list is left alone.
	 */
	public void sortVideos() {
		if (videos != null && !videos.isEmpty()) {
			Collections.sort(videos, comparator);
		}

	}

	public static final Creator<VideoFolder> CREATOR = new Creator<VideoFolder>() {
		@Override
		public VideoFolder createFromParcel(final Parcel in) {
			return new VideoFolder(in);
		}

		@Override
		public VideoFolder[] newArray(final int size) {
			return new VideoFolder[size];
		}
	};
}
