/*
 * Handles the broadcasts CubeManager registers for. An ad-request alarm triggers an ad request,
 * and the ten-minute check alarm triggers a frequency recalculation. A cloud config update
 * broadcast refreshes deep config and, while the network is up, records that the update finished
 * and starts the cloud JSON download.
 */
package com.cmcm.livelock.cube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.download.DownloadFileService;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfig;
import com.ijinshan.cloudconfig.deepcloudconfig.DeepConfigManager;

public class CubeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CubeManager.ACTION_REQUEST_AD.equals(intent.getAction())) {
            CloudConfig.getInstance().requestAd();
            return;
        }

        if ("com.cmplay.activesdk.cloud_cfg.update".equals(intent.getAction())) {
            boolean success = intent.getBooleanExtra("com.cmplay.activesdk.cloud_cfg.update.EXTRA.network", false);
            // Only updates whose network extra is true are acted on; a missing extra counts as
            // false.
            if (!success) {
                return;
            }
            DeepConfigManager.getInstance().refresh();

            // The finished flag, its time and the JSON download are recorded only when the network
            // is up when the broadcast arrives, even though deep config was already refreshed.
            if (NetworkUtil.isNetworkAvailable()) {
                LockerSettings.getInstance().setActionUpdateOver(true);
                LockerSettings.getInstance().setCubeUpdateOverTime(System.currentTimeMillis());
                SystemInfoLogger.writeLog("PullConfig", "CubeReceiver success");
                DownloadFileService.startUpdateCloudJson();
            }
            return;
        }

        if (CubeManager.ACTION_CHECK_UPDATE_FREQUENCY.equals(intent.getAction())) {
            CubeManager.getInstance().scheduleCheck();
            return;
        }
    }
}
