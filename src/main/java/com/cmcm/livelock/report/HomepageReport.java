/*
 * Homepage event that records an action ID together with the entry or exit type from ReportUtil.
 * The static report method sets only the action and keeps the default sort.
 */
package com.cmcm.livelock.report;

public class HomepageReport extends ReportEvent {

    public HomepageReport() {
        super("livelock_homepage");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setAct((byte) 0);
        // The sort value is read from ReportUtil whenever defaults are initialised.
        setSort(ReportUtil.getFromType());
    }

    /**
     * ACT
     * 行为ID
     */
    public HomepageReport setAct(byte act) {
        putShort("act", act);
        return this;
    }

    /**
     * sort
     * 出入口
     */
    public HomepageReport setSort(byte sort) {
        putShort("sort", sort);
        return this;
    }

    public static void report(byte act) {
        HomepageReport report = new HomepageReport();
        report.setAct(act).report(true);
    }
}
