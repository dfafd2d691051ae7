/*
 * Record type for livelock_videocount with the videocount, shootcount and clipcount columns, each
 * defaulting to 0. Callers set the counts through the chained setters and then call report.
 */
package com.cmcm.livelock.report;

public class VideoCountReport extends ReportEvent {
    public VideoCountReport() {
        super("livelock_videocount");
    }
    @Override
    public void initDefaults() {
        super.initDefaults();
        // These zeros are restored after every report.
        setVideoCount((short) 0);
        setShootCount((short)0);
        setClipCount((short)0);
    }

    public VideoCountReport setVideoCount(short videoCount) {
        putShort("videocount",videoCount);
        return this;
    }

    public VideoCountReport setShootCount(short shootCount) {
        putShort("shootcount", shootCount);
        return this;
    }

    public VideoCountReport setClipCount(short clipCount) {
        putShort("clipcount",clipCount);
        return this;
    }

}
