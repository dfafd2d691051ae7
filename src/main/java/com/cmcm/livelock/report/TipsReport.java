/*
 * Tips event that records one action byte, which defaults to 0.
 */
package com.cmcm.livelock.report;

public class TipsReport extends ReportEvent {

    public TipsReport() {
        super("livelock_tips");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setAction((byte) 0);
    }

    /**
     * 动作
     */
    public TipsReport setAction(byte act) {
        putShort("action", act);
        return this;
    }

    /**
     * Creates the event, sets the action and sends it in a single step.
     */
    public static void report(byte act) {
        new TipsReport().setAction(act).report(true);
    }
}
