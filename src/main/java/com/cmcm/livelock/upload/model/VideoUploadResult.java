package com.cmcm.livelock.upload.model;

/**
 * One step of a video upload: progress 0..100; status 1 once the server has stored the video,
 * then the server's fields are filled in.
 */
public class VideoUploadResult {
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_PUBLISHED = 1;

    public int progress;
    public int status;
    public String videoId;
    public String url;
    public String localPath;
    public String frameUrl;
    public String md5;
    public String description;
    public int createTime;
}
