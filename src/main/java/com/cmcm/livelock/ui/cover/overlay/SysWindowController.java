/*
 * Places up to three views into system overlay windows through WindowManager, driven by
 * ViewEventListener callbacks keyed by item id. Id 0 is a full-screen container that gets the key
 * listener, id 1 a full-width strip at the top as tall as the navigation bar, and id 2 a 1×1
 * untouchable window. onItemSelected adds a view only when its slot is empty, and
 * onItemLongPressed clears the slot and removes the window. onItemToggled sets or clears window
 * flags in place. The window type is TYPE_SYSTEM_ERROR unless overlay permission is missing on
 * Android M and later or RomChecker reports a restricted ROM, in which case TYPE_TOAST is used.
 */
package com.cmcm.livelock.ui.cover.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.NavBarDetector;
import com.cmcm.livelock.helper.RomChecker;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.base.ViewEventListener;
import com.cmcm.livelock.util.LogUtil;

/**
 * 系统 WindowManager控制层
 */
public class SysWindowController implements ViewEventListener {

    private Context appContext;
    private WindowManager windowManager;

    private android.view.View.OnKeyListener keyListener;

    /**
     * One slot per item id; null means no window is attached for that id, which lets
     * onItemSelected add again.
     */
    private View fullView = null;
    private View bottomView = null;
    private View topView = null;

    public SysWindowController(Context appContext, android.view.View.OnKeyListener keyListener)
    {
        this.appContext = appContext;
        this.keyListener = keyListener;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void reattachFullView()
    {
        // Building fresh params re-evaluates the window type against the current overlay
        // permission and the current display size.
        if (fullView != null)
        {
            removeView(fullView);
            WindowManager.LayoutParams fullParams = createDefaultParams(windowManager);
            addView(fullView, fullParams);
        }
    }

    @Override
    public void onItemSelected(View item, int itemId)
    {
        if (item == null)
        {
            return;
        }
        // Ids other than 0, 1 and 2 are ignored, and a selection for an occupied slot is a no-op.
        switch (itemId)
        {
            case 0:
                if (fullView == null)
                {
                    fullView = item;
                    // Focusable in touch mode so that key events reach the supplied key listener.
                    item.setFocusableInTouchMode(true);
                    item.setOnKeyListener(keyListener);
                    WindowManager.LayoutParams overlayParams = createDefaultParams(windowManager);
                    addView(item, overlayParams);
                }
                break;
            case 1:
                if (topView == null)
                {
                    topView = item;
                    WindowManager.LayoutParams coverParams = createCoverParams();
                    addView(item, coverParams);
                }
                break;
            case 2:
                if (bottomView == null)
                {
                    bottomView = item;
                    WindowManager.LayoutParams hiddenParams = createHiddenParams();
                    addView(item, hiddenParams);
                }
                break;
        }
    }

    @Override
    public void onItemLongPressed(View item, int itemId)
    {
        if (item == null)
        {
            return;
        }
        // The slot is cleared before removal, so a later onItemSelected can re-add the view even
        // if removeViewImmediate throws. Unknown ids still attempt removal.
        switch (itemId)
        {
            case 0:
                fullView = null;
                break;
            case 1:
                topView = null;
                break;
            case 2:
                bottomView = null;
                break;
        }
        try
        {
            // Removes the window synchronously, unlike removeView used by reattachFullView.
            windowManager.removeViewImmediate(item);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemToggled(View item, int flag, boolean turn)
    {
        // The cast assumes the item's layout params are WindowManager.LayoutParams, as they are
        // for views added by this class.
        int current = ((WindowManager.LayoutParams) item.getLayoutParams()).flags;
        LogUtil.info("SysWindowController", "updateCover, turn: " + turn + ", before flag: "
                + ((WindowManager.LayoutParams) item.getLayoutParams()).flags);
        if (turn)
        {
            // All bits of flag must be present to count as set; for a two-bit flag with one bit
            // on, both bits are ORed in. updateViewLayout is called only when the flags actually
            // change.
            if ((current & flag) != flag)
            {
                ((WindowManager.LayoutParams) item.getLayoutParams()).flags |= flag;
                windowManager.updateViewLayout(item, item.getLayoutParams());
                LogUtil.info("SysWindowController", "updateCover after flag: "
                        + ((WindowManager.LayoutParams) item.getLayoutParams()).flags);
            }
        } else if ((current & flag) == flag)
        {
            ((WindowManager.LayoutParams) item.getLayoutParams()).flags &= ~flag;
            windowManager.updateViewLayout(item, item.getLayoutParams());
            LogUtil.info("SysWindowController", "updateCover after flag: "
                    + ((WindowManager.LayoutParams) item.getLayoutParams()).flags);
        }
    }

    private void removeView(View view)
    {
        try
        {
            windowManager.removeView(view);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addView(View view, WindowManager.LayoutParams params)
    {
        try
        {
            windowManager.addView(view, params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private WindowManager.LayoutParams createHiddenParams()
    {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A 1×1 window at the top-left corner that neither takes touches nor focus.
        params.width = 1;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        // This window always uses TYPE_TOAST, without the permission check the other params make.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        return params;
    }

    /**
     * 创建总容器的layout params
     */
    public static LayoutParams createDefaultParams(WindowManager windowManager)
    {
        // Static so callers without an instance can build the same full-screen params.
        LayoutParams params = createFullscreenParams(windowManager);
        applyWindowType(params);
        params.packageName = "com.cmcm.livelock";
        return params;
    }

    public static void applyWindowType(LayoutParams params)
    {
        if (params != null)
        {

            // TYPE_SYSTEM_ERROR is the starting value; either check below downgrades it to
            // TYPE_TOAST.
            params.type = LayoutParams.TYPE_SYSTEM_ERROR;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(App.getInstance()))
                params.type = LayoutParams.TYPE_TOAST;
            if (RomChecker.isRestrictedRom())
                params.type = LayoutParams.TYPE_TOAST;
        }
    }

    /**
     * @return 创建遮盖下面view的 layoutParam
     */
    private LayoutParams createCoverParams()
    {
        LayoutParams params = new LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        // The height comes from NavBarDetector, so the strip matches the device's navigation bar.
        params.height = NavBarDetector.getNavigationBarHeight(appContext);
        params.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // Same type selection as applyWindowType, written out inline.
        params.type = LayoutParams.TYPE_SYSTEM_ERROR;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(App.getInstance()))
            params.type = LayoutParams.TYPE_TOAST;
        if (RomChecker.isRestrictedRom())
            params.type = LayoutParams.TYPE_TOAST;

        return params;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private static LayoutParams createFullscreenParams(WindowManager wm)
    {
        LayoutParams params = new LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Point screenSize = new Point();
            // getRealSize includes the system bar areas, so the size covers the whole physical
            // display.
            wm.getDefaultDisplay().getRealSize(screenSize);
            params.width = LayoutParams.MATCH_PARENT;
            // The longer side is used so portrait height is right in either current orientation;
            // for example, 1080×1920 and 1920×1080 both give 1920.
            params.height = (screenSize.y > screenSize.x ? screenSize.y : screenSize.x);
            params.gravity = Gravity.TOP;
            params.flags = LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | LayoutParams.FLAG_DISMISS_KEYGUARD
                    | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | LayoutParams.FLAG_FULLSCREEN
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else
        {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | LayoutParams.FLAG_DISMISS_KEYGUARD
                    | LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        // The two branches differ only in that SYSTEM_UI_FLAG_HIDE_NAVIGATION is added on KitKat
        // and later.
        params.systemUiVisibility = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN :
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        params.format = PixelFormat.TRANSLUCENT;
        // The window requests portrait orientation regardless of the current device rotation.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return params;
    }


}
