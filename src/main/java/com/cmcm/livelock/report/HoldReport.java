/*
 * Playback stall event that records the number of stalls, the stall duration, the play time and
 * the video ID. The setters return this so that calls can be chained.
 */
package com.cmcm.livelock.report;

public class HoldReport extends ReportEvent {

    public HoldReport() {
        super("livelock_hold");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Counts and times default to 0, and the video ID defaults to the string "0".
        setHoldTimes((byte) 0);
        setVideoTime(0);
        setHoldTime(0);
        setVideoId("0");
    }

    /**
     * @param holdTimes 卡顿次数
     */
    public HoldReport setHoldTimes(byte holdTimes) {
        putShort("holdtimes", holdTimes);
        return this;
    }

    /**
     * @param videoTime 播放时长
     */
    public HoldReport setVideoTime(int videoTime) {
        putInt("videotime", videoTime);
        return this;
    }

    /**
     * @param holdTime 卡顿时长
     */
    public HoldReport setHoldTime(int holdTime) {
        putInt("holdtime", holdTime);
        return this;
    }

    /**
     * 视频ID
     */
    public HoldReport setVideoId(String videoId) {
        // videoid is always 0; the ID itself is sent as a string in videoidnew.
        putInt("videoid", 0);
        putString("videoidnew", videoId);
        return this;
    }
}
