/*
 * Cover controller that shows the cover in a floating system window. A SysWindowController built
 * with a key listener is handed to the CoverViewContainer. showCover registers it as a widget
 * before attaching the container. Back and menu key presses are routed to the container's pause
 * and resume, and the container is shown once when the controller is built.
 */
package com.cmcm.livelock.ui.cover.controller;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.CoverViewContainer;
import com.cmcm.livelock.ui.cover.overlay.SysWindowController;
import com.cmcm.livelock.util.SystemInfoLogger;

/**
 * 通过悬浮窗显示锁屏封面
 */
public class FloatWindowCoverController extends CoverController {

    /**
     * Only key-down of back or menu is handled; a repeat count above 1 returns false so the event
     * is not consumed. Example: back with repeat 0 or 1 calls floatWindow.onPause and returns
     * true.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() > 1) {
                    return false;
                } else {
                    if (floatWindow != null) {
                        floatWindow.onPause();
                        return true;
                    }
                    return false;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() > 1) {
                    return false;
                } else {
                    if (floatWindow != null) {
                        floatWindow.onResume();
                        return true;
                    }
                    return false;
                }

            }
            return false;
        }
    };

    /**
     * Field initializers run in order, so keyListener exists before keyView is built, and keyView
     * before floatWindow.
     */
    private final SysWindowController keyView = new SysWindowController(App.getInstance(), keyListener);
    private CoverViewContainer floatWindow = new CoverViewContainer(App.getInstance(), keyView);

    public FloatWindowCoverController() {
        floatWindow.show();
    }

    @Override
    public void onReload() {
        // Reload reattaches the key view's full view first, then detaches the container.
        if (keyView != null) {
            SystemInfoLogger.writeLog("LockerService", "reloadErrorType 1");
            keyView.reattachFullView();
        }
        if (floatWindow != null) {
            SystemInfoLogger.writeLog("LockerService", "reloadErrorType 2  ");
            floatWindow.onDetach();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean isShowing() {
        return floatWindow != null && floatWindow.isShowing();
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
        floatWindow.onStartShowView(false);
    }

    @Override
    public void notifyScreenOff() {
        // When showing, screen-off stops the show view with argument 0; otherwise the cover is
        // shown with all flags false and no intent.
        if (floatWindow != null && floatWindow.isShowing()) {
            SystemInfoLogger.writeLog("FWinCoverController", "notifyScreenOff onStopShowView");
            floatWindow.onStopShowView(0);
        } else {
            SystemInfoLogger.writeLog("FWinCoverController", "notifyScreenOff startCover");
            showCover(false, false, false, null);
        }
    }

    @Override
    public void showCover(boolean fromScreenOff, boolean fromHome, boolean reload, Intent intent) {
        floatWindow.registerWidget(keyView);
        floatWindow.onAttachToController(fromScreenOff, fromHome, reload, intent);
    }

    @Override
    public void hideCover() {
        floatWindow.removeCover(0, null);
        floatWindow.clearImageCache();
    }

}
