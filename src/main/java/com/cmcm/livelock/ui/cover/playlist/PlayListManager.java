/*
 * Decides which play list type the lock screen uses and stores it in LockerSettings.
 * initAutoSwitch sets first-run auto-switch settings from the current video. preparePlayList picks
 * the type from the auto-switch switch and option. A refresh broadcast goes out when the type
 * changes, or on request while the collection list is in use. One instance exists, built lazily on
 * the application context.
 */
package com.cmcm.livelock.ui.cover.playlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;

/**
 * 播放列表管理器
 * ListType: 0 默认列表，1 分类列表，2 收藏列表
 */

public class PlayListManager {
    private Context context;
    private LockerSettings prefs;

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so only one
     * instance is ever built.
     */
    private static final class SingletonHolder {
        private static final PlayListManager INSTANCE = new PlayListManager();
    }

    private PlayListManager() {
        context = App.getInstance();
        prefs = LockerSettings.getInstance();
    }

    public static PlayListManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initAutoSwitch() {
        // Runs only while the option is unset (-1); both branches set it to 0, so later calls do
        // nothing.
        if (prefs.getAutoSwitchVideoOpt() == -1) {
            VideoInfo markedCurrentVideo = VideoInfoModel.getInstance().getMarkedCurrentVideo();
            boolean isProvidedByLiveScreen = true;
            if (markedCurrentVideo != null) {
                // The video counts as provided by LiveScreen when its id is "0" or its category id
                // is non-zero; with no marked video it is assumed to be.
                isProvidedByLiveScreen = TextUtils.equals(markedCurrentVideo.getVideoId(), "0")
                        || markedCurrentVideo.getCategoryId() != 0;
            }
            // 14400000L: 4小时
            if (isProvidedByLiveScreen) {
                // 视频是LiveScreen提供
                prefs.setAutoSwitchVideo(true);
                prefs.setAutoSwitchVideoOpt(0);
                prefs.setAutoSwitchVideoDuration(14400000L);
                setListType(0);
                StorageCheckUtil.logIfEnabled("PlayListManager", "user's video is provided by LiveScreen, [turn on] the auto_switch switch!");
            } else {
                // 视频不是LiveScreen提供，关闭自动切换
                prefs.setAutoSwitchVideo(false);
                prefs.setAutoSwitchVideoOpt(0);
                prefs.setAutoSwitchVideoDuration(14400000L);
                setListType(0);
                StorageCheckUtil.logIfEnabled("PlayListManager", "user's video is provided by self, [turn off] the auto_switch switch!");
            }
            // Both branches also reset the remaining time to the same span and set the end time to
            // now plus that span.
            prefs.setCurrentVideoRemainTime(14400000L);
            prefs.setCurrentVideoPlayEndTime(System.currentTimeMillis() + 14400000L);
        }
    }

    /**
     * 获取当前ListType
     */
    public int getListType() {
        return prefs.getPlayListType();
    }

    /**
     * 设置ListType
     */
    private void setListType(int listType) {
        prefs.setPlayListType(listType);
    }

    public void preparePlayList(boolean isManualSetLockScreen) {
        preparePlayList(isManualSetLockScreen, true);
    }

    public void preparePlayList(boolean isManualSetLockScreen, boolean needRefreshPlayList) {
        LogUtil.info("PlayListManager", "prepare playlist...... isManualSetLockScreen = " + isManualSetLockScreen
                + ", needRefreshPlayList = " + needRefreshPlayList);
        // 当前ListType
        int originListType = getListType();

        // The type read before this block is compared at the end. Example: stored 0, switch on,
        // option 1 gives 2, which differs, so with needRefreshPlayList true a refresh broadcast is
        // sent.
        if(prefs.isAutoSwitchVideo()) {
            // Any option other than 0 or 1 leaves the stored type unchanged.
            int option = prefs.getAutoSwitchVideoOpt();
            // 默认
            if (option == 0) {
                // The category list needs both a manual set and a stored category other than -1;
                // otherwise the default list is used.
                if (isManualSetLockScreen && prefs.getManualSetLockScreenCategory() != -1) {
                    // 用户手动设置锁屏，使用分类列表
                    setListType(1);
                    StorageCheckUtil.logIfEnabled("PlayListManager", "User manual set lock screen, ListType is [TYPE_CATEGORY]");
                } else {
                    setListType(0);
                    StorageCheckUtil.logIfEnabled("PlayListManager", "The auto_switch switch is turned on, ListType is [TYPE_DEFAULT_FEATURE]");
                }
            }
            // 收藏
            if (option == 1) {
                setListType(2);
                StorageCheckUtil.logIfEnabled("PlayListManager", "The auto_switch switch is turned on, ListType is [AUTO_SWITCH_OPT_COLLECTION]");
            }
        } else {
            setListType(0);
            // Turning the switch off also clears the manual category to -1, so a later manual set
            // falls back to the default list until a category is stored again.
            prefs.setManualSetLockScreenCategory(-1);
            StorageCheckUtil.logIfEnabled("PlayListManager", "The auto_switch switch is turned off, so ListType is [TYPE_DEFAULT_FEATURE]");
        }
        // 根据ListType决定刷新缓存
        if (needRefreshPlayList && originListType != getListType()) {
            sendRefreshBroadcast();
            StorageCheckUtil.logIfEnabled("PlayListManager", "The auto_switch ListType has changed! So refresh play list");
        } else {
            StorageCheckUtil.logIfEnabled("PlayListManager", "是一个类型，不刷新了。");
        }
    }

    private void sendRefreshBroadcast() {
        // Asks the video loader cache to refresh, without forcing a service start and marked as
        // not user-initiated.
        Intent intent = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        intent.putExtra("extra_force_start_service", false);
        intent.putExtra("extra_user_initiative", false);
        App.getInstance().sendBroadcast(intent);
    }

    public void refreshIfCollectionChanged() {
        // Refreshes only when the collection list is the current type; other types are left
        // untouched.
        if (getListType() == 2) {
            LogUtil.info("PlayListManager", "refreshIfCollectionChanged...");
            sendRefreshBroadcast();
        }
    }

}
