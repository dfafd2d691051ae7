/*
 * Collects a memory snapshot and sends it. The snapshot holds whether the locker is ready, the
 * device's total and free memory in KB, and the PSS and private-dirty memory of this app's
 * :service and :locker processes. Every field defaults to -1, so a value that could not be
 * gathered goes out as -1.
 */
package com.cmcm.livelock.report;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.text.TextUtils;

import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LogUtil;

import java.util.List;

public class MemInfoReport extends ReportEvent {

    private static long cachedTotal = -1;
    private static long cachedPss = -1;

    public MemInfoReport() {
        super("livelock_mem_info");
    }

    /**
     * Any RuntimeException while querying ActivityManager is logged, and the partly filled report
     * is still returned.
     */
    @TargetApi(16)
    private static MemInfoReport collectMemInfo(byte lock) {
        MemInfoReport info = new MemInfoReport();
        info.setLock(lock);
        try {
            ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);

            long total = -1;
            // totalMem exists only from API 16; on older systems total stays -1. Values above
            // Integer.MAX_VALUE KB are clamped before the cast to int.
            if (Build.VERSION.SDK_INT >= 16) {
                total = memInfo.totalMem / 1024;
                if (total > Integer.MAX_VALUE) {
                    total = Integer.MAX_VALUE;
                }
            }
            info.setTotal((int) total);
            // 剩余内存，单位KB
            long free = memInfo.availMem / 1024;
            // Same clamp as total, so the int cast cannot wrap.
            info.setFree((int) (free > Integer.MAX_VALUE ? Integer.MAX_VALUE : free));
            // pss/uss
            List<ActivityManager.RunningAppProcessInfo> runningList = am.getRunningAppProcesses();
            if (runningList != null) {
                for (ActivityManager.RunningAppProcessInfo rapi : runningList) {
                    // Only processes that run under this app's UID and have a non-empty name are
                    // measured.
                    if (rapi.uid == Process.myUid() && !TextUtils.isEmpty(rapi.processName)) {
                        // The continue means a name containing both ":service" and ":locker" is
                        // counted only as the service process.
                        if (rapi.processName.contains(":service")) {
                            android.os.Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{rapi
                                    .pid});
                            // Both values come from Debug.MemoryInfo in kB; the private-dirty
                            // total is what goes into the USS field.
                            info.setServicePss(mis[0].getTotalPss());
                            info.setServiceUss(mis[0].getTotalPrivateDirty());
                            continue;
                        }
                        if (rapi.processName.contains(":locker")) {
                            android.os.Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{rapi
                                    .pid});
                            info.setCoverPss(mis[0].getTotalPss());
                            // cover_rss receives the private-dirty total, the same measure used
                            // for service_uss.
                            info.setCoverRss(mis[0].getTotalPrivateDirty());
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            LogUtil.warn("locker_memory_info", "unknown error", e);
        }
        return info;
    }

    /**
     * is_lock is 1 when LockerSettings reports ready and 0 otherwise.
     */
    public static void report() {
        if (LockerSettings.getInstance().isReady()) {
            collectMemInfo((byte) 1).report(true);
        } else {
            collectMemInfo((byte) 0).report(true);
        }
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setLock((byte) -1);
        setTotal(-1);
        setFree(-1);
        setCoverPss(-1);
        setCoverRss(-1);
        setServicePss(-1);
        setServiceUss(-1);
    }

    /**
     * 是否上锁：0/1
     */
    private void setLock(byte lock) {
        putShort("is_lock", lock);
    }

    /**
     * 手机总内存，单位KB
     */
    private void setTotal(int total) {
        putInt("total", total);
    }

    /**
     * 剩余内存，单位KB
     */
    private void setFree(int free) {
        putInt("free", free);
    }

    /**
     * LOCKER的USS
     */
    private void setCoverRss(int cover) {
        putInt("cover_rss", cover);
    }

    /**
     * LOCKER的PSS
     */
    private void setCoverPss(int cover) {
        putInt("cover_pss", cover);
    }

    /**
     * SERVICE的USS
     */
    private void setServiceUss(int service) {
        putInt("service_uss", service);
    }

    /**
     * SERVICE的PSS
     */
    private void setServicePss(int service) {
        putInt("service_pss", service);
    }
}
