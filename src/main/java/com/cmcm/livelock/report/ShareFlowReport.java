/*
 * Share-flow event that records an action, a sort value, the current video ID and an app name. The
 * video ID is taken from VideoInfoModel and the sort from ReportUtil when defaults are set. The
 * static report methods fill in only the action, the show type and the app name.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.cache.VideoInfoModel;

public class ShareFlowReport extends ReportEvent {

    public ShareFlowReport() {
        super("livelock_share_flow");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setAct((byte) 0);
        setShowType("");
        setSort(ReportUtil.getFromType());
        // The video ID is whatever VideoInfoModel holds as current when defaults run.
        setVideoId(VideoInfoModel.getInstance().getCurrentVideoId());
    }

    /**
     * int
     * 行为
     */
    public ShareFlowReport setAct(byte act) {
        putShort("act", act);
        return this;
    }

    /**
     * String
     * 展示方式
     */
    public ShareFlowReport setShowType(String type) {
        putString("show_type", type);
        return this;
    }

    /**
     * 出入口
     */
    public ShareFlowReport setSort(byte sort) {
        putShort("sort", sort);
        return this;
    }

    /**
     * 视频ID
     */
    public ShareFlowReport setVideoId(String videoId) {
        // videoid is always 0; the ID itself is sent as a string in videoidnew.
        putInt("videoid", 0);
        putString("videoidnew", videoId);
        return this;
    }

    /**
     * 分享时的app名
     */
    public ShareFlowReport setAppName(String showType) {
        putString("app_name", showType);
        return this;
    }

    public static void report(byte act) {
        ShareFlowReport.report(act, "");
    }

    /**
     * The showType argument is written to app_name, and show_type is always sent as ""; null
     * becomes "".
     */
    public static void report(byte act, String showType) {
        if (null == showType) {
            showType = "";
        }
        ShareFlowReport r = new ShareFlowReport();
        r.setAct(act).setShowType("").setAppName(showType).report(true);
    }
}
