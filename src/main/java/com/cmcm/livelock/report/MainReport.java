/*
 * Main event that records the current time in epoch seconds and the type of unlock the user came
 * in through.
 */
package com.cmcm.livelock.report;

public class MainReport extends ReportEvent {

    public MainReport() {
        super("livelock_main");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Wall-clock time in whole seconds since the epoch, taken when defaults are initialised.
        setUptime(System.currentTimeMillis() / 1000);
        setUnlockType(ReportUtil.getFromType());
    }

    public MainReport setUptime(long time) {
        putLong("uptime2", time);
        return this;
    }

    /**
     * 用户进入解锁方式
     */
    public MainReport setUnlockType(byte type) {
        putShort("sys_unlock_type", type);
        return this;
    }
}
