/*
 * Sends a download-case event from a result code, a source, a load time and an optional error
 * message. The constructor fills every field with a default. The static report method then splits
 * the code between the ifload and loaded fields and adds the current network code.
 */
package com.cmcm.livelock.report;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.security.App;

public class DownloadCaseReport extends ReportEvent {

    /**
     * Default value for the source field.
     */
    private final byte defaultKind = 0;

    public DownloadCaseReport() {
        super("livelock_download_case");
        setSource(defaultKind);
        setIfLoad(0);
        setNetwork((byte) 0);
        setLoaded(0);
        setLoadTime(0);
        setErrorMsg("");
    }

    public DownloadCaseReport setSource(byte source) {
        put("source", source);
        return this;
    }

    public DownloadCaseReport setIfLoad(int ifLoad) {
        put("ifload", ifLoad);
        return this;
    }

    public DownloadCaseReport setNetwork(byte network) {
        put("network", network);
        return this;
    }

    public DownloadCaseReport setLoaded(int loaded) {
        put("loaded", loaded);
        return this;
    }

    public DownloadCaseReport setLoadTime(long loadTime) {
        put("loadtime", loadTime);
        return this;
    }

    public DownloadCaseReport setErrorMsg(String msg) {
        // null becomes "", so errormsg is always a string.
        put("errormsg", msg == null ? "" : msg);
        return this;
    }

    public static void report(byte source, int code, long time) {
        report(source, code, time, "");
    }

    /**
     * Any code below 20000 makes ifload 1. Then 10000 gives loaded 1, and any other such code is
     * copied into loaded, so 404 gives loaded 404. Codes of 20000 or more go into ifload, and
     * loaded stays 0.
     */
    public static void report(byte source, int code, long time, String msg) {
        DownloadCaseReport r = new DownloadCaseReport();
        if (isErrorCode(code)) {
            // 此类结果码记为已开始下载，10000 记为加载成功
            r.setIfLoad(1);
            if (code == 10000) {
                r.setLoaded(1);
            } else {
                r.setLoaded(code);
            }
        } else {
            r.setIfLoad(code);
        }
        r
                .setSource(source)
                .setNetwork(currentNetworkType())
                .setLoadTime(time)
                .setErrorMsg(msg)
                .report(true);
    }

    /**
     * The two ranges together accept every code below 20000.
     */
    private static boolean isErrorCode(int code) {
        return (code >= 10000 && code < 20000) || code < 10000;
    }

    /**
     * Maps to 1 Wi-Fi, 2 2G, 3 3G, 4 4G; any other type, including null, gives 0.
     */
    private static byte currentNetworkType() {
        byte result = 0;
        NetworkType type = KinfocUtils.getNetworkType(App.getAppContext());
        if (type == NetworkType.NETWORK_WIFI) {
            result = 1;
        } else if (type == NetworkType.NETWORK_2G) {
            result = 2;
        } else if (type == NetworkType.NETWORK_3G) {
            result = 3;
        } else if (type == NetworkType.NETWORK_4G) {
            result = 4;
        }
        return result;
    }
}
