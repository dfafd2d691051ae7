/*
 * Event that records, as a single byte, whether a process was killed.
 */
package com.cmcm.livelock.report;

public class KillerReport extends ReportEvent {

    public KillerReport() {
        super("livelock_killer");
    }

    /**
     * 是否杀死进程
     */
    public KillerReport setKilled(byte killed) {
        putShort("killed", killed);
        return this;
    }
}
