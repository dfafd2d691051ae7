/*
 * A started service that pauses or resumes preloading on command and reacts to network changes.
 * The static sendPauseCommand and sendResumeCommand methods put an int command into an intent and
 * start the service with the application context. onStartCommand then reads that extra and
 * dispatches to pausePreload or resumePreload. Between onCreate and onDestroy the service is
 * registered with NetworkConnectMonitor. A Wi-Fi connection calls startPreload, and any other
 * reported type calls cancelPreload.
 */
package com.cmcm.livelock.preload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.download.core.DownloadManager;
import com.cmcm.livelock.cache.NetworkConnectMonitor;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import rx.Subscription;

public class VideoPreLoaderService extends Service implements NetworkConnectMonitor.NetworkListener {
    private final String tag;
    /**
     * Seeded in onCreate from NetworkUtils and overwritten on each onConnected callback.
     */
    private boolean wifiConnected;
    /**
     * Set false by pausePreload and true by resumePreload.
     */
    private boolean preloadEnabled;
    /**
     * Taken from the DownloadManager singleton in onCreate.
     */
    private DownloadManager preloader;

    public VideoPreLoaderService() {
        tag = "tag_preload_server";
    }
    /**
     * 后台暂停加载
     */
    public static void sendPauseCommand() {
        // startService creates the service first if it is not already running, then delivers the
        // command to onStartCommand.
        sendCommand(KEY_COMMAND_PAUSE_PRELOAD);
    }

    public static void sendResumeCommand() {
        sendCommand(KEY_COMMAND_RESUME_PRELOAD);
    }

    /**
     * 向预加载服务发送指令
     * @param command
     */
    private static void sendCommand(int command) {
        // Relies on App's static instance, which App's constructor sets, so the application must
        // already exist.
        Intent intent = new Intent(App.getAppContext(), VideoPreLoaderService.class);
        intent.putExtra(KEY_LOAD_COMMAND, command);
        App.getAppContext().startService(intent);
    }


    /**
     * Values carried under KEY_LOAD_COMMAND. A missing extra reads as 0, which matches neither
     * command.
     */
    static final int KEY_COMMAND_PAUSE_PRELOAD = 2;

    static final int KEY_COMMAND_RESUME_PRELOAD = 1;

    static final String KEY_LOAD_COMMAND = "key_load_command";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent when it restarts the service, and then no command
        // runs.
        if (intent != null) {
            // A missing or unknown value falls to the default branch and does nothing.
            int command = intent.getIntExtra(KEY_LOAD_COMMAND, 0);
            switch (command) {
                case KEY_COMMAND_PAUSE_PRELOAD:
                    pausePreload();
                    break;
                case KEY_COMMAND_RESUME_PRELOAD:
                    resumePreload();
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void pausePreload() {
        // Cancels any running task and refreshes VideoInfoModel's preload state before the flag is
        // cleared.
        this.cancelPreload();
        this.preloadEnabled = false;
        LogUtil.info("VideoPreLoaderService", "pausePreload");

    }

    private void resumePreload() {
        LogUtil.info("VideoPreLoaderService", "resume preload");
        // The flag is set before startPreload runs.
        this.preloadEnabled = true;
        startPreload();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays registered for the service's lifetime. onDestroy removes the same listener.
        NetworkConnectMonitor.getInstance().addListener(this);
        LogUtil.info("VideoPreLoaderService", "onCreate videoPreload");
        this.wifiConnected = NetworkUtils.isWifiActive(App.getInstance());
        preloader = DownloadManager.getInstance();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the monitor stops calling into the destroyed
        // service.
        NetworkConnectMonitor.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Clients reach the service only through startService intents.
        return null;
    }



    private void cancelPreload() {
        // Cancels only an existing task that is still subscribed; refreshPreload runs even when there is
        // no task.
        if (preloadTask != null && !preloadTask.isUnsubscribed()) {
            preloadTask.unsubscribe();
        }
        VideoInfoModel.getInstance().refreshPreload();
    }

    @Override
    public void onConnected(NetworkType type) {
        LogUtil.info("VideoPreLoaderService", "net work changed to type:" +type);
        // Only NETWORK_WIFI starts preloading. Every other type clears wifiConnected and cancels.
        if (type == NetworkType.NETWORK_WIFI) {
            this.wifiConnected = true;
            startPreload();
        } else {
            this.wifiConnected = false;
            cancelPreload();
        }
    }

    private Subscription preloadTask;
    private void startPreload() {
        VideoInfoModel.getInstance().pauseDownloads();
    }

    @Override
    public void onDisconnected() {
        // Disconnection is only logged. wifiConnected and any preload task are left as they were.
        SystemInfoLogger.writeLog("VideoPreLoaderService", "net work changed to disable");
    }

}
