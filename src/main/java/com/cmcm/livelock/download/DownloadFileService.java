/*
 * Background service that refreshes one cloud rule file. startUpdateCloudJson starts it with a
 * single action. onHandleIntent, which IntentService runs on its worker thread, acts only when a
 * network is available and Wi-Fi is connected. It then hands a list holding one CloudRule to
 * FileDownloader.downloadAll. Other actions and null intents are ignored.
 */
package com.cmcm.livelock.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cmcm.livelock.message.cloudrule.CloudRule;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    public DownloadFileService(){
        super("DownloadFileService");
    }

    /**
     * Uses the application context, so it works from any caller without an activity.
     */
    public static void startUpdateCloudJson() {
        Context context = App.getInstance().getApplicationContext();
        Intent dvService = new Intent(context, DownloadFileService.class);
        dvService.setAction(ACTION_UPDATE_CLOUD_JSON);
        context.startService(dvService);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (ACTION_UPDATE_CLOUD_JSON.equals(intent.getAction())) {
                // Both checks must pass; on mobile data the update is skipped and only logged, and
                // nothing here schedules a retry.
                if (NetworkUtil.isNetworkAvailable() && NetworkUtils.isWifiConnected(App.getInstance())) {
                    this.updateCloudJson();
                } else {
                    SystemInfoLogger.writeLog(TAG, "The wifi network is unavailable, fail to update cloud json !");
                }
            }
        }
    }

    private void updateCloudJson() {
        FileDownloader fileDownloader = new FileDownloader(this.buildCloudRules());
        fileDownloader.downloadAll();
    }

    private List<FileDownloader.DownloadItem> buildCloudRules(){
        List<FileDownloader.DownloadItem>  cloudFiles = new ArrayList<>();
        cloudFiles.add(new CloudRule( JSON_FILE,null,CLOUD_FILE_NAME,
                CLOUD_FILE_VERSION,DOWNLOAD_URL,MD5,USED_VERSION));
        return cloudFiles;
    }

    private static final String ACTION_UPDATE_CLOUD_JSON = "action_update_cloud_json";
    private static final String TAG = "DownloadFileService";
    private static final String JSON_FILE = "notify_show.json";
    private static final String CLOUD_FILE_NAME = "notify_show";
    private static final String  CLOUD_FILE_VERSION = "notify_show_version";
    private static final String DOWNLOAD_URL = "notify_show_downurl";
    private static final String MD5 = "notify_show_md5";
    private static final String USED_VERSION = "notify_show_version";
}
