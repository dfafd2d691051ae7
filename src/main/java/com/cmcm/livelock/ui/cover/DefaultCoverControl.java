/*
 * Acts as a cover controller that does no prepare, main or delayed work of its own. When shown it
 * hides a locked keyguard, and on every index selection it sends periodic reports. The session
 * reports run at most once per hour after the stored report time, and only after the app has been
 * up for a minute. They also reset public caches and preferences. A separate data-usage report
 * fires when more than 12 hours have passed since the stored data time.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Intent;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.data.PublicDataReset;
import com.cmcm.livelock.report.DataUsageReport;
import com.cmcm.livelock.report.KillerReport;
import com.cmcm.livelock.report.MainReport;
import com.cmcm.livelock.report.MemInfoReport;
import com.cmcm.livelock.report.ServiceOnlyReport;
import com.cmcm.livelock.report.VideoCountReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.base.DelayedTaskController;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.List;

public class DefaultCoverControl extends DelayedTaskController {

    public DefaultCoverControl() {
        super();
    }

    @Override
    protected void prepareWork(Intent intent) {
    }
    
    @Override
    public void onShown() {
        App app = App.getInstance();
        if (KeyguardUtils.isKeyguardLocked(app)) {
            KeyguardUtils.hideKeyguard(app, true);
            SystemInfoLogger.writeLog("AsyncLoadControl", "hideKeyGuardView 5");
        }
    }
    
    @Override
    public void onHidden() {
    }

    @Override
    protected void performWork() {
        // do nothing
    }

    @Override
    protected void onDelayedWork() {
        // do nothing
    }

    @Override
    public void onIndexSelected(int position) {
        // The base class handles the selection first, and the reports follow.
        super.onIndexSelected(position);
        reportSession();
        reportIdleTime();
    }

    private void reportSession() {
        App app = App.getInstance();
        // Everything up to markReportTime, including the cache and preference resets, happens only
        // when the hourly gate passes.
        if (isReportDue()) {
            new MainReport().report(true);
            reportVideoCount();
            ServiceOnlyReport.report();
            PublicDataReset.resetCaches(app);
            PublicDataReset.resetPreferences(app);
            
            reportPowerState();
            
            // Stamped after the reports, so the next hour is counted from this point. reportLaunch
            // runs after the stamp.
            markReportTime();
            reportLaunch();
        }
    }

    private void reportLaunch() {
        MemInfoReport.report();
    }

    private void reportVideoCount() {
        VideoInfoModel.getInstance().loadCollectedVideos(
                new VideoInfoModel.CollectedVideosCallback() {
                    @Override
                    public void onSuccess(List<VideoInfo> infos) {
                        // A null or empty list reports 0. The short cast wraps for counts above
                        // 32767.
                        short deletableVideoCount = 0;

                        if (infos != null && !infos.isEmpty()) {
                            deletableVideoCount = (short) infos.size();
                        }

                        new VideoCountReport().setVideoCount(deletableVideoCount)
                            .report(true);
                    }

                    @Override
                    public void onFailure() {
                        // do nothing
                    }
                });
    }

    private void reportPowerState() {
        int appDayKilled = LockerSettings.getInstance().getAppDayKilled();
        // Reset to 0 right after reading, so each report covers only the kills since the previous
        // one. The byte cast wraps values above 127.
        LockerSettings.getInstance().setAppDayKilled(0);
        new KillerReport().setKilled((byte) appDayKilled).report(true);
    }
    
    private boolean isReportDue() {
        // Both limits must be exceeded. For example, with the last report at T, a call at T +
        // 3,600,001 ms passes the first test, and it then also needs the app start time to be more
        // than 60,000 ms ago.
        return (LockerSettings.getInstance().getInfocCoverForceRptTime() + 3600000L) < System
                .currentTimeMillis()
                && (App.getInstance().getStartTime() + 60000L) < System
                        .currentTimeMillis();
    }

    private void markReportTime() {
        LockerSettings.getInstance().setInfocCoverForceRptTime(System.currentTimeMillis());
    }

    public void reportIdleTime() {
        long curTime = System.currentTimeMillis();
        PrefsStore store = PrefsStore.getInstance(App.getInstance());
        long lastDataTime = curTime - store.getLockerDataTime();
        // 12 hours is 43,200,000 ms. If the data time was stored 13 hours ago, 46,800,000 ms have
        // elapsed, so it reports 46,800 seconds and stores the current time.
        if (lastDataTime > 12 * 60 * 60 * 1000) {
            DataUsageReport.report((int)(lastDataTime / 1000));
            store.setLockerDataTime(curTime);
        }
    }
}
