/*
 * Reports video playback as livelock_videoplay with source, action, video id and play time,
 * through the static report call.
 */
package com.cmcm.livelock.report;

public class VideoPlayReport extends ReportEvent {
    public VideoPlayReport(){
        super("livelock_videoplay");
        initDefaults();
    }

    @Override
    public void initDefaults() {
        // Adds no defaults of its own; all four fields come from the arguments of report.
        super.initDefaults();
    }

    private VideoPlayReport setFrom(byte from) {
        putShort("isfrom", (short) from);
        return this;
    }

    private VideoPlayReport setAction(byte action) {
        putShort("aciton", (short) action);
        return this;
    }

    private VideoPlayReport setVideoId(String videoId){
        // putString skips a null videoid, so that column is then not written.
        putString("videoid", videoId);
        return this;
    }

    private VideoPlayReport setVideoTime(int time){
        putInt("videotime", time);
        return this;
    }

    public static void report(byte from,byte action,String videoid,int videoTime){
        new VideoPlayReport().setFrom(from).setAction(action)
                .setVideoId(videoid).setVideoTime(videoTime).report(true);

    }
}
