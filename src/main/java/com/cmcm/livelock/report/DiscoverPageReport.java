/*
 * Builds discover-page events that carry an action with a video ID, play time and load time, plus
 * a separate stay-time event. The stay time is measured between recordEnterTime and reportStayTime
 * through the static enterTime field, so recordEnterTime must run first. reportStayTime sends an
 * event only while enterTime is nonzero and then clears it, so a second call without a new
 * recordEnterTime sends nothing.
 */
package com.cmcm.livelock.report;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LogUtil;

public class DiscoverPageReport extends ReportEvent {

    /**
     * A value of 0 means no entry is being timed.
     */
    private static long enterTime = 0;

    public DiscoverPageReport() {
        super("livelock_discover_page");
    }

    /**
     * Maps the current connection to a code: 1 Wi-Fi, 2 2G, 3 3G, 4 4G, and 0 for anything else.
     */
    private static byte networkType() {
        NetworkType type = KinfocUtils.getNetworkType(App.getInstance());
        byte result = 0;
        switch (type) {
            case NETWORK_WIFI:
                result = 1;
                break;
            case NETWORK_2G:
                result = 2;
                break;
            case NETWORK_3G:
                result = 3;
                break;
            case NETWORK_4G:
                result = 4;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * 动作
     */
    public DiscoverPageReport setAction(byte action) {
        putShort("action", action);
        return this;
    }

    /**
     * 播放时长
     */
    public DiscoverPageReport setVideoTime(int videoTime) {
        putInt("videotime", videoTime);
        return this;
    }

    /**
     * 视频ID
     */
    public DiscoverPageReport setVideoId(String videoId) {
        // videoid is always 0; the real ID travels as a string in videoidnew.
        putInt("videoid", 0);
        putString("videoidnew", videoId);
        return this;
    }

    /**
     * 加载时长
     */
    public DiscoverPageReport setLoadTime(int loadTime) {
        putInt("loadtime", loadTime);
        return this;
    }

    /**
     * 用户进入发现页面的时长，单位秒
     */
    public DiscoverPageReport setStayTime(int stayTime) {
        putInt("staytime", stayTime);
        return this;
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setAction((byte) 0);
        setVideoTime(0);
        setVideoId("0");
        setLoadTime(0);
        // The network code is read each time initDefaults runs, not at send time.
        putShort("network", DiscoverPageReport.networkType());
        setStayTime(0);
    }

    /**
     * Same as the four-argument form with loadTime fixed at 0.
     */
    public static void report(byte action, int videoTime, String videoId) {
        new DiscoverPageReport()
                .setAction(action)
                .setVideoTime(videoTime)
                .setVideoId(videoId)
                .setLoadTime(0)
                .report(true);
    }

    public static void report(byte action, int videoTime, String videoId, int loadTime) {
        new DiscoverPageReport()
                .setAction(action)
                .setVideoTime(videoTime)
                .setVideoId(videoId)
                .setLoadTime(loadTime)
                .report(true);
    }

    public static void recordEnterTime() {
        enterTime = System.currentTimeMillis();
        LogUtil.info("livelock_discover_page", "recordEnterTime ： " + enterTime);
    }

    public static void reportStayTime() {
        if (enterTime != 0) {
            // Whole seconds, truncated: 90,500 ms gives 90.
            final long stayTime = (System.currentTimeMillis() - enterTime) / 1000;
            LogUtil.info("livelock_discover_page", "reportStayTime： " + enterTime);
            // Action 22 marks the stay-time event; the video fields keep their defaults.
            new DiscoverPageReport()
                    .setAction((byte) 22)
                    .setStayTime((int) stayTime)
                    .report(true);
            enterTime = 0;
        }
    }
}
