/*
 * Cover controller that works through MainCoverActivity's static instance and its static start,
 * resume and hide calls. The lifecycle hooks here do nothing. isShowing, startShowView and
 * notifyScreenOff choose between using a live activity and starting a new one.
 */
package com.cmcm.livelock.ui.cover.controller;

import android.content.Intent;

import com.cmcm.livelock.ui.cover.MainCoverActivity;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

/**
 * 通过Activity显示锁屏封面
 */
public class ActivityCoverController extends CoverController {
    private static final String TAG = "ActivityCoverController";

    @Override
    public void onReload() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean isShowing() {
        return MainCoverActivity.instance != null && MainCoverActivity.instance.isCoverShowing();
    }

    @Override
    public void onIntent(Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void startShowView() {
        LogUtil.info(TAG, "onStartShowView");
        // An activity that is already finishing is left alone, so neither a resume nor a restart
        // is issued for it.
        if (MainCoverActivity.instance != null && MainCoverActivity.instance.isFinishing()) {
            LogUtil.info(TAG, "isFinishing is true.");
            return;
        }
        // A live instance is resumed with true; with no instance, the activity is started with
        // fromScreenOff true and the other flags false.
        if (MainCoverActivity.instance != null) {
            MainCoverActivity.resumeCover(true);
        } else {
            MainCoverActivity.startCover(true, false, false, null);
        }
    }

    @Override
    public void notifyScreenOff() {
        // If the cover is already showing, screen-off only logs; otherwise the cover is started
        // not from screen-off, not from home, without reload or intent.
        if (MainCoverActivity.instance != null && MainCoverActivity.instance.isCoverShowing()) {
            SystemInfoLogger.writeLog(TAG, "notifyScreenOff onStopShowView");
        } else {
            SystemInfoLogger.writeLog(TAG, "notifyScreenOff startCover");
            MainCoverActivity.startCover(false, false, false, null);
        }
    }

    @Override
    public void showCover(boolean fromScreenOff, boolean fromHome, boolean reload, Intent intent) {
        MainCoverActivity.startCover(fromScreenOff, fromHome, reload, intent);
    }

    @Override
    public void hideCover() {
        MainCoverActivity.hideCover();
    }

}
