/*
 * Holds everything known about one lock-screen video: server ids and URLs, local file paths and
 * MD5s, a second 480 set of these, and int flags for collected, current, history, local and
 * similar states. An instance is built field by field through setters, all at once through the
 * long constructor, or from a Parcel. writeToParcel and the Parcel constructor form a matched pair
 * that carries every instance field. Equality and hashing use only videoId, compared without
 * regard to case, so collections treat two objects with the same id as one video.
 */
package com.cmcm.livelock.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {

    /**
     * Paired on/off values, 1 and 0, for six flags; unlike the constants below, these are public
     * static but not final, so their values can be reassigned at run time.
     */
    public static int firstFlagOn = 1;
    public static int firstFlagOff = 0;
    public static int secondFlagOn = 1;
    public static int secondFlagOff = 0;
    public static int thirdFlagOn = 1;
    public static int thirdFlagOff = 0;
    public static int fourthFlagOn = 1;
    public static int fourthFlagOff = 0;
    public static int fifthFlagOn = 1;
    public static int fifthFlagOff = 0;
    public static int sixthFlagOn = 1;
    public static int sixthFlagOff = 0;
    public static int maxCount = 5;

    /** collected */
    public static final int COLLECTED = 1;
    public static final int NOT_COLLECTED = 0;
    /** current (the lock-screen video) */
    public static final int CURRENT = 1;
    public static final int NOT_CURRENT = 0;
    /** history */
    public static final int IN_HISTORY = 1;
    public static final int NOT_IN_HISTORY = 0;
    /** localCopy: 1 for the user's own videos (made here or uploaded), 0 for the others */
    public static final int LOCAL = 1;
    public static final int NOT_LOCAL = 0;
    /** score of the videos that are played */
    public static final int SCORE_PLAYABLE = 0;
    /** state of a video that has been shown (default video, history) */
    public static final int STATE_EXPIRED = 1;
    /** videoType of videos that go into the history when previewed */
    public static final int VIDEO_TYPE_HISTORY = 0;

    /**
     * Numeric id kept apart from videoId; the constructor and the Parcel carry it, but it plays no
     * part in equals or hashCode.
     */
    private long id;

    /**
     * Sole key for equals and hashCode, so it must be non-null before either is called.
     */
    private String videoId;//视频id
    private String videoDownloadUrl;//视频下载地址
    private String videoShareUrl;//分享地址
    private String videoFrameUrl;//视频封面地址
    private String videoLocalPath;//本地视频地址
    @Deprecated
    private int playTime = 10;//播放时长
    private int state;//视频的状态
    private String videoFileMd5;//视频文件md5
    private int videoType;//视频类型
    private String videoFrameColor;//封面颜色

    /**
     * collected, current, history and localCopy are ints rather than booleans, paired with the 1/0
     * constants COLLECTED, CURRENT, IN_HISTORY and LOCAL above.
     */
    private int collected;
    private int current;
    /**
     * Not a parameter of the full constructor, so it stays 0 there unless a setter is called; the
     * Parcel still carries it.
     */
    private long updateTime;// 视频更新的时间
    private int startTime;//开始时间
    private int endTime;//结束时间

    private int localCopy;// 是否是本地视频
    /**
     * Like updateTime, left out of the full constructor but written to the Parcel.
     */
    private int priority;// 视频展示的优先级
    private int score;
    private String videoTitle; //视频标题
    private int downloaded;
    @Deprecated
    private int recommended; //是否是推荐视频
    private int history; //是否是历史视频
    private long historyTime; //历史视频保存时间
    private String uploadUrl;//用于上传文件的地址
    private int encryptedVersion;//加密版本

    private int categoryId; //视频的分类的id

    private int truncate;//是否需要截取

    private String video480Url;//480视频下载地址

    private String video480FileMd5;

    private String video480LocalPath;

    private long firstShowTime;//第一次展示时间

    /**
     * Leaves every field at its Java default except playTime, which starts at 10; the rest can be
     * filled through setters.
     */
    public VideoInfo() {
    }

    /**
     * Assigns its thirty arguments by position to the fields of the same names; updateTime and
     * priority are not among them and stay 0. Many neighbouring parameters share a type, in runs
     * of String and int, so an argument passed in the wrong slot still compiles and lands in the
     * wrong field, for example when startTime and endTime are swapped.
     */
    public VideoInfo(long id, String videoId, String videoDownloadUrl, String videoShareUrl, String videoFrameUrl, String videoLocalPath,
                     int playTime, int state, String videoFileMd5, int videoType, String videoFrameColor, int collected,
                     int current, int startTime, int endTime, int localCopy, int score, String videoTitle,
                     int downloaded, int recommended, int history, long historyTime, String uploadUrl, int encryptedVersion,
                     int categoryId, int truncate, String video480Url, String video480FileMd5, String video480LocalPath
            , long firstShowTime) {
        this.id = id;
        this.videoId = videoId;
        this.videoDownloadUrl = videoDownloadUrl;
        this.videoShareUrl = videoShareUrl;
        this.videoFrameUrl = videoFrameUrl;
        this.videoLocalPath = videoLocalPath;
        this.playTime = playTime;
        this.state = state;
        this.videoFileMd5 = videoFileMd5;
        this.videoType = videoType;
        this.videoFrameColor = videoFrameColor;
        this.collected = collected;
        this.current = current;
        this.startTime = startTime;
        this.endTime = endTime;
        this.localCopy = localCopy;
        this.score = score;
        this.videoTitle = videoTitle;
        this.downloaded = downloaded;
        this.recommended = recommended;
        this.history = history;
        this.historyTime = historyTime;
        this.uploadUrl = uploadUrl;
        this.encryptedVersion = encryptedVersion;
        this.categoryId = categoryId;
        this.truncate = truncate;
        this.video480Url = video480Url;
        this.video480FileMd5=video480FileMd5;
        this.video480LocalPath=video480LocalPath;
        this.firstShowTime=firstShowTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoDownloadUrl() {
        return videoDownloadUrl;
    }

    public void setVideoDownloadUrl(String videoDownloadUrl) {
        this.videoDownloadUrl = videoDownloadUrl;
    }

    public String getVideoShareUrl() {
        return videoShareUrl;
    }

    public void setVideoShareUrl(String videoShareUrl) {
        this.videoShareUrl = videoShareUrl;
    }

    public String getVideoFrameUrl() {
        return videoFrameUrl;
    }

    public void setVideoFrameUrl(String videoFrameUrl) {
        this.videoFrameUrl = videoFrameUrl;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    @Deprecated
    public int getPlayTime() {
        return playTime;
    }

    @Deprecated
    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVideoFileMd5() {
        return videoFileMd5;
    }

    public void setVideoFileMd5(String videoFileMd5) {
        this.videoFileMd5 = videoFileMd5;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getVideoFrameColor() {
        return videoFrameColor;
    }

    public void setVideoFrameColor(String videoFrameColor) {
        this.videoFrameColor = videoFrameColor;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getLocalCopy() {
        return localCopy;
    }

    public void setLocalCopy(int localCopy) {
        this.localCopy = localCopy;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Returns the raw int flag rather than a boolean, despite the is- prefix.
     */
    public int isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public int getRecommended() {
        return recommended;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public int getEncryptedVersion() {
        return encryptedVersion;
    }

    public void setEncryptedVersion(int encryptedVersion) {
        this.encryptedVersion = encryptedVersion;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getTruncate() {
        return truncate;
    }

    public void setTruncate(int truncate) {
        this.truncate = truncate;
    }

    public String getVideo480Url() {
        return video480Url;
    }

    public void setVideo480Url(String video480Url) {
        this.video480Url = video480Url;
    }

    public String getVideo480FileMd5() {
        return video480FileMd5;
    }

    public void setVideo480FileMd5(String video480FileMd5) {
        this.video480FileMd5 = video480FileMd5;
    }

    public String getVideo480LocalPath() {
        return video480LocalPath;
    }

    public void setVideo480LocalPath(String video480LocalPath) {
        this.video480LocalPath = video480LocalPath;
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    @Override
    public String toString() {
        // Lists most fields, URLs and MD5s included; priority, updateTime, videoTitle and
        // downloaded are left out, and unset string fields print as null.
        return "VideoInfo{" +
                "id=" + id +
                ", videoId=" + videoId +
                ", videoDownloadUrl='" + videoDownloadUrl + '\'' +
                ", videoShareUrl='" + videoShareUrl + '\'' +
                ", videoFrameUrl='" + videoFrameUrl + '\'' +
                ", videoLocalPath='" + videoLocalPath + '\'' +
                ", playTime=" + playTime +
                ", state=" + state +
                ", videoFileMd5='" + videoFileMd5 + '\'' +
                ", videoType=" + videoType +
                ", videoFrameColor='" + videoFrameColor + '\'' +
                ", isCollected =" + collected +
                ", isCurrent =" + current +
                ", startTime =" + startTime +
                ", endTime =" + endTime +
                ", isLocal =" + localCopy +
                ", score =" + score +
                ", isRecommend =" + recommended +
                ", isHistory =" + history +
                ", historyTime =" + historyTime +
                ", uploadUrl =" + uploadUrl +
                ", encryptedVersion =" + encryptedVersion +
                ", categoryId =" + categoryId +
                ", truncate =" + truncate+
                ", video480Url =" + video480Url +
                ", video480FileMd5 =" + video480FileMd5 +
                ", video480LocalPath =" + video480LocalPath +
                ", firstShowTime =" + firstShowTime +
                '}';
    }

    /**
     * Rebuilds an instance by reading all 32 fields in exactly the order writeToParcel writes
     * them, each with the matching call: readLong for the four long fields, readString for strings
     * and readInt for the rest. Parcel data carries no field names, so both methods must change
     * together. For example, adding a writeInt after state without a matching readInt would shift
     * every later read, and videoFileMd5 would read that int's bytes as a string.
     */
    private VideoInfo(final Parcel in) {
        this.id = in.readLong();
        this.videoId = in.readString();
        this.videoDownloadUrl = in.readString();
        this.videoShareUrl = in.readString();
        this.videoFrameUrl = in.readString();
        this.videoLocalPath = in.readString();
        this.playTime = in.readInt();
        this.state = in.readInt();
        this.videoFileMd5 = in.readString();
        this.videoType = in.readInt();
        this.videoFrameColor = in.readString();
        this.collected = in.readInt();
        this.current = in.readInt();
        this.updateTime = in.readLong();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.localCopy = in.readInt();
        this.priority = in.readInt();
        this.score = in.readInt();
        this.videoTitle = in.readString();
        this.downloaded = in.readInt();
        this.recommended = in.readInt();
        this.history = in.readInt();
        this.historyTime = in.readLong();
        this.uploadUrl = in.readString();
        this.encryptedVersion = in.readInt();
        this.categoryId = in.readInt();
        this.truncate = in.readInt();
        this.video480Url = in.readString();
        this.video480FileMd5 = in.readString();
        this.video480LocalPath = in.readString();
        this.firstShowTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.videoId);
        dest.writeString(this.videoDownloadUrl);
        dest.writeString(this.videoShareUrl);
        dest.writeString(this.videoFrameUrl);
        dest.writeString(this.videoLocalPath);
        dest.writeInt(this.playTime);
        dest.writeInt(this.state);
        dest.writeString(this.videoFileMd5);
        dest.writeInt(this.videoType);
        dest.writeString(this.videoFrameColor);
        dest.writeInt(this.collected);
        dest.writeInt(this.current);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.localCopy);
        dest.writeInt(this.priority);
        dest.writeInt(this.score);
        dest.writeString(this.videoTitle);
        dest.writeInt(this.downloaded);
        dest.writeInt(this.recommended);
        dest.writeInt(this.history);
        dest.writeLong(this.historyTime);
        dest.writeString(this.uploadUrl);
        dest.writeInt(this.encryptedVersion);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.truncate);
        dest.writeString(this.video480Url);
        dest.writeString(this.video480FileMd5);
        dest.writeString(this.video480LocalPath);
        dest.writeLong(this.firstShowTime);
    }

    /**
     * Android rebuilds Parcelable objects through this field, so it must stay public, static,
     * final and named CREATOR. The raw Creator's methods return Object and Object[], so each hands
     * off to a typed helper that builds a VideoInfo or a VideoInfo array.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(final Parcel source) {
            return createVideoInfo(source);
        }

        @Override
        public Object[] newArray(final int size) {
            return newVideoInfoArray(size);
        }

        // Calls the private Parcel constructor, which this anonymous class can reach because it is
        // nested inside VideoInfo.
        public VideoInfo createVideoInfo(final Parcel source) {
            return new VideoInfo(source);
        }

        public VideoInfo[] newVideoInfoArray(final int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two objects are equal when their videoIds match without regard to case, as "Ab12" and
        // "aB12" do; id, paths and flags are ignored. A null argument returns false, but a
        // non-VideoInfo argument throws ClassCastException, and this.videoId must be non-null.
        return o != null && videoId.equalsIgnoreCase(((VideoInfo) o).getVideoId());
    }

    @Override
    public int hashCode() {
        // Runs the String hash formula over a case-folded videoId, so objects that equals treats
        // as the same get the same hash. For "Ab", h is 97 after the first character, then
        // 31*97+98 = 3105, the same as for "ab". Upper-casing each character before lower-casing
        // it gives one value for any two characters that equalsIgnoreCase matches, whichever of
        // its two case checks they pass.
        int h = 0;
        for (int i = 0; i < videoId.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(videoId.charAt(i)));
        }
        return h;
    }
}
