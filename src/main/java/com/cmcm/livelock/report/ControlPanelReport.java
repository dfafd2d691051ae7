/*
 * Reports a control panel action as livelock_control_panel, with the video id and the video's add
 * count looked up in LockerSettings.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.config.LockerSettings;

public class ControlPanelReport extends ReportEvent {

    public ControlPanelReport() {
        super("livelock_control_panel");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setAct((byte)0);
        setVideoId("-1");
        setAddTimes(0);
        // sort is refilled with the current lock type code on construction and after each report,
        // because report calls initDefaults again.
        setSort(ReportUtil.getFromType());
    }

    public ControlPanelReport setAct(byte action) {
        putShort("act", (short) action);
        return this;
    }
    public ControlPanelReport setVideoId(String videoId) {
        putInt("videoid", 0);
        putString("videoidnew", videoId);
        return this;
    }

    public ControlPanelReport setAddTimes(long addTimes) {
        putLong("addtimes",addTimes);
        return this;
    }

    public ControlPanelReport setSort(byte sort) {
        putShort("sort",sort);
        return this;
    }

    public static void report(byte action,String videoid) {
        long addtime = 0l;
        // "-1" means no video, so the add count lookup is skipped and addtimes stays 0.
        if(!"-1".equals(videoid)){
            addtime = LockerSettings.getInstance().getAddTimes(videoid);
        }
        new ControlPanelReport().setAct(action).setAddTimes(addtime)
                .setVideoId(videoid).report(true);
    }
}
