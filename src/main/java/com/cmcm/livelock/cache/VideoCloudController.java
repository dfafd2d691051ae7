/*
 * Decides whether to top up the local cache of videos and, if so, starts a batch download on a
 * worker thread. checkAndDownload gates first on the UI state, then on network type, then on
 * battery level, and fillCache works out how many videos to request. Thresholds come from cloud
 * config with built-in defaults, and the pluggedIn flag picks which pair applies. That flag is
 * read by the gates and again by the running download task, so changing it mid-download changes
 * that task's checks.
 */
package com.cmcm.livelock.cache;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.download.core.ApiError;
import com.cmcm.livelock.download.core.DownloadTask2;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.CoverManager;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;
import com.cmcm.livelock.util.BatteryStatusUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.ThreadManager;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigReader;

public class VideoCloudController {

    private String tag = "VideoCloudController";

    /**
     * Charging state as last reported through setPluggedIn. It starts false, so the non-charging
     * thresholds apply until a caller sets it.
     */
    private boolean pluggedIn;

    //补充缓存条数 充电
    private int getMinPluggingCacheCount() {
        return getCloudInt("key_min_plugging_cache_video_count", 5);
    }

    //补充缓存条数 非充电
    private int getMinNoPlugCacheCount() {
        return getCloudInt("key_min_no_plug_cache_video_count", 5);
    }

    //电量低下下限 非充电状态
    private int getMinBatteryPercent() {
        return getCloudInt("key_min_battery_percent_download_video", 20);
    }

    //电量低下下限 充电状态
    private int getMinBatteryPercentWithPlugin() {
        return getCloudInt("key_min_battery_percent_download_video_with_plugin", 5);
    }

    //允许3g4g网络下载 0不允许，非0允许
    private boolean isAllow3g4gDownload() {
        int value = (int) CloudConfigReader.getValue(
                7, "section_download_video"
                , "key_allow_3g_4g_download_video", 0);

        return value != 0;
    }


    /**
     * Reads an int from the download section of cloud config. A negative result is replaced by the
     * default when the default itself is non-negative; for example, a cloud value of -1 for the
     * charging cache count yields 5.
     */
    private int getCloudInt(String key, int defaultValue) {
        int cloudValue = (int) CloudConfigReader.getValue(
                3, "section_download_video"
                , key, defaultValue);
        if (cloudValue < 0 && defaultValue >= 0) {
            return defaultValue;
        }
        return cloudValue;
    }

    public void setPluggedIn(boolean pluggedIn) {
        this.pluggedIn = pluggedIn;
    }


    /**
     * 缓存补充主入口
     */
    public void checkAndDownload() {
        //MainActivity 已启动且未展示锁屏界面时，不下载
        if (LockerSettings.getInstance().isMainActivityStarted() && !CoverManager.getInstance().isContainerShowing()) {
            StorageCheckUtil.logIfEnabled(tag, " MainActivty 已经启动，且此时没有展示锁屏界面，不下载");
            return;
        }

        //Step 0 判断网络条件 @return true 可以下载
        boolean networkCanDownload = checkNetworkType(getNetworkType(), isAllow3g4gDownload());
        if (!networkCanDownload) {
            StorageCheckUtil.logIfEnabled(tag, " 网络类型不允许下载");
            return;
        }

        //Step 1判断电量 @return true 低电量，不下载
        boolean batteryCanDownload = isBatteryLow();
        // True means the battery is below the floor for the current charging state, so the check
        // stops here without logging.
        if (batteryCanDownload) {
            return;
        }

        //Step 2 判断条件 几条，处理补充下载
        LogUtil.info(tag, "is plugin in:" + pluggedIn);
        // For example, while charging with the cloud count unset this gives 5. fillCache then
        // subtracts the number of unplayed videos on the worker thread.
        int minDownloadCount = 0;
        if (pluggedIn) {
            minDownloadCount = getMinPluggingCacheCount();
            StorageCheckUtil.logIfEnabled(tag, "充电下的允许最大缓存:" + minDownloadCount);
        } else {
            minDownloadCount = getMinNoPlugCacheCount();
            StorageCheckUtil.logIfEnabled(tag, "非充电下的允许最大缓存:" + minDownloadCount);
        }
        StorageCheckUtil.logIfEnabled(tag, " 达到补充缓存条件");
        //Step 3 开始处理下载问题
        fillCache(minDownloadCount);
    }

    public void onPowerConnected() {
        StorageCheckUtil.logIfEnabled(tag, " 充电");
        checkAndDownload();
    }

    void onNetworkChanged(NetworkType networkType) {
        StorageCheckUtil.logIfEnabled(tag, " 网络发生改变");
        checkAndDownload();
    }


    /**
     * @return true 可以下载
     */
    private boolean checkNetworkType(NetworkType networkType, boolean allow3g4g) {
        // Wi-Fi always passes. Any other type passes only when mobile downloads are allowed and
        // the type is exactly 3G or 4G, so a 2G or unknown type is refused even when they are
        // allowed.
        boolean canDownload = false;
        if (NetworkType.NETWORK_WIFI.equals(networkType)) {
            StorageCheckUtil.logIfEnabled(tag, "Wifi 已经开启");
            canDownload = true;
        } else {
            if (!allow3g4g) {
                StorageCheckUtil.logIfEnabled(tag, "非Wifi，且不允许3、4g");
                canDownload = false;
            } else {
                if (networkType == NetworkType.NETWORK_3G || networkType == NetworkType.NETWORK_4G) {
                    StorageCheckUtil.logIfEnabled(tag, "非Wifi，允许3、4g，且处于3、4g");
                    canDownload = true;
                }
            }
        }
        return canDownload;
    }


    private void fillCache(final int minDownloadCount) {
        StorageCheckUtil.logIfEnabled(tag, "处理下载");
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The list type is read when the worker runs, not when fillCache was called.
                int listType = PlayListManager.getInstance().getListType();
                // For list type 2, which the log calls the collection type, the full target is
                // requested without subtracting unplayed videos.
                if(listType != 2){
                    int notPlayCount = VideoInfoModel.getInstance().getNotPlayCount();
                    StorageCheckUtil.logIfEnabled(tag, "未播视频总数：" + notPlayCount + " 缓存总条数:" + minDownloadCount);
                    //缺少的条数。
                    int missCount = minDownloadCount - notPlayCount;
                    missCount = missCount > 0 ? missCount : 0;
                    StorageCheckUtil.logIfEnabled(tag, " 本次补充数量：" + missCount);
                    if (missCount == 0) {
                        StorageCheckUtil.logIfEnabled(tag, "不需要补充，本次不下载");
                        return;
                    }
                    startDownload(missCount);
                }else{
                    StorageCheckUtil.logIfEnabled(tag, "需要下载的类型为收藏类");
                    startDownload(minDownloadCount);
                }

            }
        });

    }

    private void startDownload(int count) {
        StorageCheckUtil.logIfEnabled(tag, "----startDownload");
        // Each call builds a fresh MultiDownloadTask. Every progress callback asks PlayListManager
        // to refresh if the collection changed, while the other callbacks only log.
        VideoInfoModel.getInstance().downloadVideos(count,new MultiDownloadTask(), new VideoInfoModel.DownloadListener() {

            @Override
            public void onProgress(int remain) {
                if (remain == 0){
                    LogUtil.info(tag, "mulit download remain:" + remain);
                }
                PlayListManager.getInstance().refreshIfCollectionChanged();
            }

            @Override
            public void onError(int remain) {
                LogUtil.info(tag, "mulit download failed one remain:" + remain);
            }

            @Override
            public void onStateChanged(int remain) {
                StorageCheckUtil.logIfEnabled(tag, " 本次被动下载下载完成" + remain);
            }

            @Override
            public void onComplete() {
                LogUtil.info(tag, "onstart mulitDownload");
            }
        });
    }

    public boolean isNetworkAllowed( NetworkType networkType) {
        return checkNetworkType(networkType, isAllow3g4gDownload());
    }

    /**
     * Starts as low and flips only when the current percent meets the floor for the current
     * charging state. For example, 15% passes while charging (default floor 5) but counts as low
     * on battery (default floor 20). The percent is truncated to int before the comparison.
     */
    public boolean isBatteryLow() {
        boolean isBatteryLow = true;
        int percent = (int) BatteryStatusUtil.getBatteryPercent();
        if (pluggedIn) {
            //充电
            int minPercent = getMinBatteryPercentWithPlugin();
            StorageCheckUtil.logIfEnabled(tag, "当前电量 ：" + percent + " 云控允许电量下限:" + minPercent);
            if (percent >= minPercent) {
                isBatteryLow = false;
            }
        } else {
            int minPercent = getMinBatteryPercent();
            StorageCheckUtil.logIfEnabled(tag, "当前电量 ：" + percent + " 云控允许电量下限:" + minPercent);
            if (percent >= minPercent) {
                isBatteryLow = false;
            }
        }
        return isBatteryLow;
    }

    public NetworkType getNetworkType() {
        return KinfocUtils.getNetworkType(App.getAppContext());
    }


    /**
     * Download task used for every batch. Its retry and cancel answers re-read battery, network
     * and cloud config each time they are asked.
     */
    private class MultiDownloadTask extends DownloadTask2 {
        /**
         * 构造函数.
         */
        public MultiDownloadTask() {
            super(false, "multi_down_load",2);
        }

        @Override
        public boolean shouldRetry(ApiError apiError) {
            // Retries on any error except code 10000; a null error is never retried.
            return apiError != null && apiError.getCode() != 10000;
        }

        @Override
        public boolean isCancelable() {
            // Gives false when the battery is low. Otherwise it gives true only if the current
            // network passes the same type check that checkAndDownload applies.
            if (isBatteryLow()){
                StorageCheckUtil.logIfEnabled(tag, "电量低无法下载");
                return false;
            }
            if (isNetworkAllowed(getNetworkType())){
                return true;
            }
            return false;
        }
    }
}
