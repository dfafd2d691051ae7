/*
 * Stand-in for the vendor's cloud-config SDK (com.ijinshan.cloudconfig): fetches the config from
 * the SDK's server into the config file, reloads the values (DeepConfigManager) and announces the
 * outcome with the broadcast "com.cmplay.activesdk.cloud_cfg.update" (boolean extra
 * "...EXTRA.network": fetched) and to the CloudConfigListener. update() fetches at once;
 * requestAd() is the scheduled request, which fetches only when the stored config is older than
 * the listener's expiry. Requests made before CloudConfigSdk.commit() wait for it.
 */
package com.ijinshan.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cmcm.livelock.config.ServerSetting;
import com.ijinshan.cloudconfig.info.CloudConfigHolder;
import com.ijinshan.cloudconfig.info.ConfigInfo;
import com.ijinshan.cloudconfig.sdk.CloudConfigListener;
import com.ijinshan.cloudconfig.sdk.CloudConfigSdk;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudConfig {

    public static final String ACTION_UPDATE = "com.cmplay.activesdk.cloud_cfg.update";
    public static final String EXTRA_NETWORK = ACTION_UPDATE + ".EXTRA.network";

    /** The SDK's config server (a placeholder host). */
    private static final String SERVER_URL = "https://cloudconfig.example/config/get";
    private static final String TAG = "CloudConfig";

    private static CloudConfig instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** A request asked for before commit: 0 none, 1 scheduled, 2 forced. */
    private int pending;

    public static synchronized CloudConfig getInstance() {
        if (instance == null) {
            instance = new CloudConfig();
        }
        return instance;
    }

    /** Loads the stored config. */
    public void init() {
        DeepConfigManager.getInstance().refresh();
    }

    public void update() {
        request(true);
    }

    public void requestAd() {
        request(false);
    }

    /** Sends the request that waited for commit. */
    public synchronized void runPending() {
        if (pending != 0) {
            boolean force = pending == 2;
            pending = 0;
            request(force);
        }
    }

    private synchronized void request(final boolean force) {
        if (!CloudConfigSdk.isCommitted()) {
            pending = Math.max(pending, force ? 2 : 1);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                fetch(force);
            }
        });
    }

    private void fetch(boolean force) {
        Context context = CloudConfigSdk.getContext();
        File file = DeepConfigManager.getInstance().getFile();
        if (context == null || file == null) {
            return;
        }
        CloudConfigListener listener = CloudConfigSdk.getListener();
        if (!force && listener != null && file.exists()
                && System.currentTimeMillis() - file.lastModified() < listener.getExpireMillis()) {
            return;
        }
        int code = 0;
        String message = "ok";
        String url = requestUrl();
        try {
            byte[] body = get(url);
            new JSONObject(new String(body, "UTF-8"));
            File temp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            DeepConfigManager.getInstance().refresh();
        } catch (Exception e) {
            code = 1;
            message = String.valueOf(e);
        }
        if (CloudConfigSdk.isDebug()) {
            Log.d(TAG, "fetch " + url + ": " + code + " " + message);
        }
        Intent intent = new Intent(ACTION_UPDATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_NETWORK, code == 0);
        context.sendBroadcast(intent);
        if (listener != null) {
            listener.onConfigUpdated(code, message, CloudConfigSdk.getProduct());
        }
    }

    private static String requestUrl() {
        Uri.Builder builder = Uri.parse(ServerSetting.resolve(SERVER_URL)).buildUpon()
                .appendQueryParameter("product", String.valueOf(CloudConfigSdk.getProduct()))
                .appendQueryParameter("channel", String.valueOf(CloudConfigSdk.getChannel()));
        ConfigInfo info = CloudConfigHolder.getConfigInfo();
        if (info != null) {
            builder.appendQueryParameter("pkg", info.getPackageName())
                    .appendQueryParameter("ver", info.getVersion())
                    .appendQueryParameter("lang", info.getLanguage());
        }
        return builder.build().toString();
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            return DeepConfigManager.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
