/*
 * Parcelable record of one video file on the device: numeric id, size, added and modified times,
 * pixel width and height, the path in data, display name, title, duration and MIME type. Callers
 * fill it with setters after the no-argument constructor. writeToParcel and the Parcel constructor
 * carry all eleven fields in one fixed order, so the object rebuilds intact on the other side of a
 * Parcel.
 */
package com.cmcm.livelock.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video file on the device (MediaStore row or file metadata); data is its path.
 */
public class VideoData implements Parcelable {

    private int id;
    private long size;
    private long dateAdded;
    private long dateModified;
    private int width;
    private int height;
    private String data;
    private String displayName;
    private String title;
    private long duration;
    private String mimeType;

    /**
     * Starts with zeros and nulls; callers set only the fields they know.
     */
    public VideoData() {
    }

    /**
     * The order must match writeToParcel field for field: int, long, long, long, int, int, then
     * three strings, a long and a string. A mismatch reads values into the wrong fields without
     * any error.
     */
    protected VideoData(Parcel in) {
        id = in.readInt();
        size = in.readLong();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        width = in.readInt();
        height = in.readInt();
        data = in.readString();
        displayName = in.readString();
        title = in.readString();
        duration = in.readLong();
        mimeType = in.readString();
    }

    /**
     * Used by Android to rebuild VideoData objects and arrays from a Parcel.
     */
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(data);
        dest.writeString(displayName);
        dest.writeString(title);
        dest.writeLong(duration);
        dest.writeString(mimeType);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * size, dateModified, displayName and title have setters only here, yet they are still written
     * to and read from the parcel.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
