/*
 * Mutable bean for one track in the video recorder's music list: ids, URLs, checksum, descriptive
 * texts, plus local path and progress values. Every setter stores its value without checks.
 */
package com.cmcm.livelock.bean;

/**
 * A piece of music for the video recorder's music list.
 */
public class AudioInfo {

    private long audioId;
    private String name;
    private String audioUrl;
    private String audioFileMd5;
    private String imageUrl;
    private String description;
    private String singer;
    private String album;
    private String audioLocalPath;
    /**
     * type and duration are plain ints whose setters accept any value, so keeping them within a
     * percent range is left to callers.
     */
    private int type;
    private int duration;
    private int position;

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioFileMd5() {
        return audioFileMd5;
    }

    public void setAudioFileMd5(String audioFileMd5) {
        this.audioFileMd5 = audioFileMd5;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /** Local file once downloaded. */
    public String getAudioLocalPath() {
        return audioLocalPath;
    }

    public void setAudioLocalPath(String audioLocalPath) {
        this.audioLocalPath = audioLocalPath;
    }

    /** Download percent while the list downloads it. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Play percent while the list plays it. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * position has a setter but no getter, so within this class the value is only ever written.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
