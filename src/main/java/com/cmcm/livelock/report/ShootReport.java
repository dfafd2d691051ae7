/*
 * Video-shoot event that records a source, an action, the music time, the video time and the
 * number of video pieces, each stored as a short. The static report method sets only the source,
 * the action and the music time, and fixes the other two at 0.
 */
package com.cmcm.livelock.report;

public class ShootReport extends ReportEvent {

    public ShootReport() {
        super("livelock_shoot");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setIsFrom((byte) 0);
        setAction((byte) 0);
        setVideoTime((byte) 0);
        setMusicTime((byte) 0);
        setVideoPiece((byte) 0);
    }

    /**
     * 来源
     */
    public ShootReport setIsFrom(byte isFrom) {
        // The byte is widened and stored through putShort.
        putShort("isfrom", isFrom);
        return this;
    }

    public ShootReport setAction(byte action) {
        putShort("action", action);
        return this;
    }

    public ShootReport setVideoTime(byte time) {
        putShort("videotime", time);
        return this;
    }

    public ShootReport setMusicTime(byte time) {
        putShort("musictime", time);
        return this;
    }

    public ShootReport setVideoPiece(byte num) {
        putShort("videopiece", num);
        return this;
    }

    /**
     * Video time and piece count are always 0 on this path.
     */
    public static void report(byte isFrom, byte action, byte musicTime) {
        new ShootReport()
                .setIsFrom(isFrom)
                .setAction(action)
                .setMusicTime(musicTime)
                .setVideoPiece((byte) 0)
                .setVideoTime((byte) 0)
                .report(true);
    }
}
