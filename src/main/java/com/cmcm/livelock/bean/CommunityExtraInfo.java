/*
 * Mutable holder for the social data of one community video, keyed by videoId: title, creation
 * time, like count, a local like flag, the owner's id, avatar and nickname, a time difference and
 * a comment count. Methods only store and return fields. Nothing here keeps likes and localLike in
 * step, so setting one leaves the other as it was.
 */
package com.cmcm.livelock.bean;

/**
 * Likes, comments and owner of a community video, kept apart from the video row.
 */
public class CommunityExtraInfo {

    private long id;
    private String videoId;
    private String title;
    private long createTime;
    /**
     * Total like count as given by the setter; setLocalLike does not change it.
     */
    private int likes;
    private int localLike;
    private String userId;
    private String avatar;
    private String nickname;
    /**
     * Held as an int, while createTime is a long.
     */
    private int timeDiff;
    /**
     * Count of comments as set; it is not derived from any stored CommentInfo rows.
     */
    private int comments;

    public void setId(long id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /** 1 when this user liked the video here. */
    public int getLocalLike() {
        return localLike;
    }

    public void setLocalLike(int localLike) {
        this.localLike = localLike;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }
}
