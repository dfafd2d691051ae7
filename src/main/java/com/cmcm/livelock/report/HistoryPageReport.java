/*
 * Event for the history page that records an action, a play time and a video ID. The setters
 * return this so that calls can be chained.
 */
package com.cmcm.livelock.report;

public class HistoryPageReport extends ReportEvent {

    public HistoryPageReport() {
        super("livelock_history_page");
    }

    /**
     * ACTION
     */
    public HistoryPageReport setAction(byte action) {
        putShort("action", action);
        return this;
    }

    /**
     * 播放时长
     */
    public HistoryPageReport setVideoTime(int videotime) {
        putInt("videotime", videotime);
        return this;
    }

    /**
     * 视频ID
     */
    public HistoryPageReport setVideoId(String videoId) {
        // videoid is always 0; the ID itself is sent as a string in videoidnew.
        putInt("videoid", 0);
        putString("videoidnew", videoId);
        return this;
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Every field defaults to 0, and the video ID defaults to the string "0".
        setAction((byte) 0);
        setVideoTime(0);
        setVideoId("0");
    }
}
