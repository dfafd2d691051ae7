/*
 * Builds and sends a data-usage event holding how many kilobytes this app's UID received and sent,
 * both in total and over wlan0, since the previous call. Total counts come from TrafficStats and
 * the wlan0 counts are summed from the kernel's per-UID traffic table. Each counter is rounded to
 * KB and compared with the value PrefsStore kept from the last call, and the new value is written
 * back. Each call therefore reports only the growth since the call before it.
 */
package com.cmcm.livelock.report;

import android.net.TrafficStats;
import android.os.Process;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.App;

import java.io.RandomAccessFile;

public class DataUsageReport extends ReportEvent {

    public DataUsageReport() {
        super("livelock_data_usage");
    }

    /**
     * Every field starts at 0, so one left unset is still sent as 0.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        setIntervalTime(0);
        setWlanRx(0);
        setTotalRx(0);
        setWlanTx(0);
        setTotalTx(0);
    }

    /**
     * param intervaltm: 间隔时长
     */
    public void setIntervalTime(int interval) {
        putInt("intervaltm", interval);
    }

    /**
     * WiFi下载数据量，单位：KB
     */
    public void setWlanRx(int wlanRx) {
        putInt("wlan_rx", wlanRx);
    }

    /**
     * 下载数据总流量，单位：KB
     */
    public void setTotalRx(int totalRx) {
        putInt("total_rx", totalRx);
    }

    /**
     * WiFi发送的数据流量，单位：KB
     */
    public void setWlanTx(int wlanTx) {
        putInt("wlan_tx", wlanTx);
    }

    /**
     * 发送数据总流量，单位：KB
     */
    public void setTotalTx(int totalTx) {
        putInt("total_tx", totalTx);
    }

    /**
     * The interval is not used in any calculation; it is only copied into intervaltm.
     */
    public static void report(int interval) {
        DataUsageReport report = new DataUsageReport();

        int myUid = Process.myUid();
        String myUidString = String.valueOf(myUid);
        long totalRx = TrafficStats.getUidRxBytes(myUid);
        long totalTx = TrafficStats.getUidTxBytes(myUid);
        long wlanRx = 0L;
        long wlanTx = 0L;
        RandomAccessFile f = null;
        try {
            // Each row is split on single spaces: field 1 is the interface, 2 the tag, 3 the UID,
            // 5 the received bytes and 7 the sent bytes. Only tag 0x0 rows are summed, which keeps
            // tagged sub-rows from being counted twice.
            f = new RandomAccessFile("/proc/net/xt_qtaguid/stats", "r");
            String line = f.readLine();
            // Reading stops at end of file or at the first empty line.
            while (line != null && line.length() > 0) {
                String[] splits = line.split(" ");
                if ("wlan0".equals(splits[1])
                        && "0x0".equals(splits[2])
                        && myUidString.equals(splits[3])) {
                    wlanRx += Long.valueOf(splits[5]);
                    wlanTx += Long.valueOf(splits[7]);
                }
                line = f.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        PrefsStore store = PrefsStore.getInstance(App.getInstance());
        // total rx
        int lastRx = store.getLockerTotalRx();
        // For example, 2,097,152 bytes / 1024 rounds to 2048 KB; with 1500 stored, 548 is reported
        // and 2048 is stored. The result is negative when the current counter is below the stored
        // one.
        int currRx = Math.round(totalRx / 1024.0f);
        report.setTotalRx(currRx - lastRx);
        store.setLockerTotalRx(currRx);
        // wlan rx
        int lastRx2 = store.getLockerWlanRx();
        int currRx2 = Math.round(wlanRx / 1024.0f);
        report.setWlanRx(currRx2 - lastRx2);
        store.setLockerWlanRx(currRx2);
        // total tx
        int lastTx = store.getLockerTotalTx();
        int currTx = Math.round(totalTx / 1024.0f);
        report.setTotalTx(currTx - lastTx);
        store.setLockerTotalTx(currTx);
        // wlan tx
        int lastTx2 = store.getLockerWlanTx();
        int currTx2 = Math.round(wlanTx / 1024.0f);
        report.setWlanTx(currTx2 - lastTx2);
        store.setLockerWlanTx(currTx2);

        // The event is sent only after all four stored counters have been updated.
        report.setIntervalTime(interval);
        report.report(true);
    }
}
