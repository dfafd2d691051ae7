/*
 * Service event that records the current time in epoch seconds, the install time from
 * PublicDataReset, and whether the app may show notifications. The static report method checks the
 * permission and sends the event.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.data.PublicDataReset;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.DeviceUtils;

public class ServiceOnlyReport extends ReportEvent {

    public ServiceOnlyReport() {
        super("livelock_service_only");
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Wall-clock time in whole seconds since the epoch, taken when defaults are initialised.
        setUptime(System.currentTimeMillis() / 1000);
        setNotiOpen((byte) 0);
        // Install time comes from PublicDataReset as an int.
        setInstall(PublicDataReset.getInstallTime());
    }

    public ServiceOnlyReport setUptime(long time) {
        putLong("uptime2", time);
        return this;
    }

    /**
     * 说明：判断通知栏是否打开
     * 1：打开
     * 2：未打开
     */
    public ServiceOnlyReport setNotiOpen(byte open) {
        putShort("noti_open", open);
        return this;
    }

    /**
     * 安装时间
     */
    public ServiceOnlyReport setInstall(int install) {
        putInt("install", install);
        return this;
    }

    public static void report() {
        // 判断通知栏是否打开
        byte notiOpen = DeviceUtils.hasNotificationPermission(App.getInstance()) ? (byte) 1 : (byte) 2;
        ServiceOnlyReport r = new ServiceOnlyReport();
        r.setNotiOpen(notiOpen).report(true);
    }
}
