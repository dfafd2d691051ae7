/*
 * A process-wide singleton that tracks pop windows and tears them down. A dismissal is posted to
 * the application's main handler, where it hides the window, removes its view from the window
 * manager immediately, drops it from the list and destroys it. Hiding only sets the content view
 * GONE and notifies the window.
 */
package com.cmcm.livelock.popup;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.widget.BackHomeHandler;

import java.util.ArrayList;

public class PopWindowManager implements PopWindowListener, BackHomeHandler {
    private static PopWindowManager instance = null;
    private WindowManager windowManager = null;
    private Context context = null;
    private Handler handler = App.getInstance().getMainHandler();
    private ArrayList<PopWindow> popWindows = null;

    public static PopWindowManager getInstance(){
        if (instance == null){
            instance = new PopWindowManager();
        }
        return  instance;
    }

    private PopWindowManager() {
        this.context = App.getInstance().getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        popWindows = new ArrayList<PopWindow>();
    }
    /**
     * Both BackHomeHandler callbacks return false, which leaves those events unhandled here.
     */
    @Override
    public boolean onHide() {
        return false;
    }

    @Override
    public boolean animateOut() {
        return false;
    }

    @Override
    public void dismissPopWindow(final PopWindow popWindow) {
        // The destroyed check is repeated inside the posted runnable because several dismiss
        // requests may be queued before the first one runs; only the first request gets past that
        // check.
        if (popWindow.isDestroyed()){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (popWindow == null || popWindow.isDestroyed()){
                    return;
                }
                popWindow.notifyHide();
                View view = popWindow.getContentView();
                windowManager.removeViewImmediate(view);
                popWindows.remove(popWindow);
                popWindow.destroy();
            }
        });
    }

    @Override
    public void hidePopWindow(PopWindow popWindow) {
        if (popWindow.isDestroyed()){
            return;
        }
        final View contentView = popWindow.getContentView();
        contentView.setVisibility(View.GONE);
        popWindow.hideContent();
        contentView.clearFocus();
    }

    public void dismissAll(){/**通知所有popWindow回收*/
        // Windows are removed from the list inside the posted runnables, not in this loop.
        for (PopWindow popWindow : popWindows){
            dismissPopWindow(popWindow);
        }
    }

    public void dismissByKeyCode(int keyCode){
        for (PopWindow popWindow : popWindows){
            if (popWindow.isDismissibleBy(keyCode))
                dismissPopWindow(popWindow);
        }
    }
}
