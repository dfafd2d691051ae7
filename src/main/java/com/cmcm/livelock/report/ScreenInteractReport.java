/*
 * Screen-interaction event that records an action, a video ID, the stay time, the video time and
 * an information ID. The source and sort fields are filled in from stored state when defaults are
 * set.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.App;

public class ScreenInteractReport extends ReportEvent {

    public ScreenInteractReport() {
        super("livelock_screen_interact");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setAct((byte) 0);

        PrefsStore store = PrefsStore.getInstance(App.getInstance());
        // Source is 1 while PrefsStore's first-start flag is set and 2 after that.
        if (store.isFirstStartFlag()) {
            setSource((byte) 1);
        } else {
            setSource((byte) 2);
        }
        // The sort value is read from ReportUtil whenever defaults are initialised.
        setSort(ReportUtil.getFromType());
        setVideoId("0");
        setStayTime(0);
        setVideoTime(0);
        setInformation((byte) 0);
    }

    /**
     * 动作
     */
    public ScreenInteractReport setAct(byte act) {
        putShort("act", act);
        return this;
    }

    /**
     * 入口
     */
    private ScreenInteractReport setSource(byte source) {
        putShort("source", source);
        return this;
    }

    /**
     * 出入口
     */
    private ScreenInteractReport setSort(byte sort) {
        putShort("sort", sort);
        return this;
    }

    /**
     * 视频ID
     */
    public ScreenInteractReport setVideoId(String id) {
        // videoid is always 0; the ID itself is sent as a string in videoidnew.
        putInt("videoid", 0);
        putString("videoidnew", id);
        return this;
    }

    /**
     * 停留时长
     */
    public ScreenInteractReport setStayTime(int time) {
        putInt("staytime", time);
        return this;
    }

    /**
     * 视频时长
     */
    public ScreenInteractReport setVideoTime(int time) {
        putInt("videotime", time);
        return this;
    }

    /**
     * 信息流投放id
     */
    public ScreenInteractReport setInformation(byte id) {
        putShort("information", id);
        return this;
    }
}
