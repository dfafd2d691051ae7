/*
 * Mutable holder for one comment on a video: a local id, the comment id, the video id it belongs
 * to, the text, the author's user id, avatar and nickname, and a comment time. No method does more
 * than store or return a field.
 */
package com.cmcm.livelock.bean;

/**
 * A comment on a community video.
 */
public class CommentInfo {

    /**
     * Kept apart from commentId, which is the value getCommentId returns.
     */
    private long id;
    private long commentId;
    private String videoId;
    private String comment;
    private String userId;
    private String avatar;
    private String nickname;
    /**
     * Stored as a long exactly as set; no unit conversion or clock is applied here.
     */
    private long commentTime;

    public void setId(long id) {
        this.id = id;
    }

    /** Server id of the comment. */
    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }
}
