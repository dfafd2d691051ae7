/*
 * Shows a tap guide over the lock layout when video state 1002 arrives, at most once per shown
 * period and only while settings allow it. guideShown is static, so every instance shares it;
 * onHidden clears it so a later 1002 can show the guide again. Tapping the guide forwards the
 * click to the player and turns the guide off for good. Each hide without a tap raises a counter,
 * and the guide stops appearing once that counter reaches three.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.report.ScreenInteractReport;
import com.cmcm.livelock.ui.cover.widget.LongClickGuideView;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.LogUtil;

public class LongClickGuideController implements WidgetListener {

    /**
     * Shared by all instances. It is set when a guide is added and cleared only in onHidden or
     * through setGuideShown.
     */
    private static boolean guideShown = false;

    public static boolean isGuideShown() {
        return guideShown;
    }

    public static void setGuideShown(boolean isShown) {
        guideShown = isShown;
    }

    private LongClickGuideView guideView;

    private ViewGroup parentLayout;
    private PlayerViewController playerController;

    public LongClickGuideController(ViewGroup parentLayout, PlayerViewController playerController) {
        this.parentLayout = parentLayout;
        this.playerController = playerController;
    }

    /**
     * Only 1002 can bring up the guide; 1003 is just logged.
     */
    void handleVideoState(int state) {
        switch (state) {
            case 1003:
                LogUtil.info("LongClickGuide", "++++++++++++++++++++++show");
                break;
            case 1002:
                LogUtil.info("LongClickGuide", "+_________________dismiss");
                showGuideIfNeeded();
                break;
            default:
                break;
        }
    }

    private void showGuideIfNeeded() {
        LockerSettings settings = LockerSettings.getInstance();
        boolean canShow = settings.isShowLongClickGuide();
        int guideTimes = settings.getLongClickNotClickGuideTimes();
        LogUtil.info("LongClickGuide", "canshow guide :" + canShow + " show guideTimes:" + guideTimes);
        // Example: after three hides without a tap the counter reads 3, so the guide view is
        // removed instead of shown.
        if (!canShow || guideTimes >= 3) {
            removeGuideView();
            return;
        }
        if (!guideShown) {
            guideShown = true;
            // 如果指示层还存在，将其移除(防止重复指示)
            final int childCount = parentLayout.getChildCount();
            // Children that are LongClickGuideView instances are removed before a new guide is
            // added.
            for (int i = 0; i < childCount; i++) {
                View view = parentLayout.getChildAt(i);
                if (view == null || !(view instanceof LongClickGuideView)) {
                    continue;
                }
                parentLayout.removeView(view);
            }

            guideView = new LongClickGuideView(parentLayout.getContext());
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerController.handleGuideClick(true);
                    // The 500 ms fade uses reason 2, which leaves the not-clicked counter alone.
                    // The setting turned off on the next line keeps later showGuideIfNeeded calls
                    // from showing the guide.
                    dismissGuide(500, 2);
                    LockerSettings.getInstance().setShowLongClickGuide(false);
                }
            });
            guideView.setClickable(true);
            parentLayout.addView(guideView); // 将指示层添加到锁屏layout
            showGuideView(); // 显示指示层
            reportGuideShown(); // 上报统计
        }
    }


    private void reportGuideShown() {
        String id = VideoInfoModel.getInstance().getCurrentVideoId();
        new ScreenInteractReport().setAct((byte) 4).setVideoId(id).report(true);
    }

    private void showGuideView() {
        guideView.setVisibility(View.VISIBLE); // 显示指示层
        guideView.startAnimation();
    }

    private void fadeOutGuide(long duration) {
        guideView.fadeOut(duration);
        // The view is marked non-clickable as it fades, so taps during and after the fade no
        // longer reach the click handling.
        guideView.setClickable(false);
    }

    /**
     * 隐藏引导层
     *
     * @param duration
     * @param reason 1 not click
     */
    private void dismissGuide(long duration, int reason) {
        // Does nothing unless a guide is attached to parentLayout and guideShown is still true.
        if (guideView == null || parentLayout == null || !guideShown
                || parentLayout.indexOfChild(guideView) == -1) {
            return;
        }
        if (reason == 1) {
            LockerSettings settings = LockerSettings.getInstance();
            settings.setLongClickNotClickGuideTimes(settings.getLongClickNotClickGuideTimes() + 1);
        }
        fadeOutGuide(duration);
    }

    @Override
    public void onIntentReceived(Intent intent) {
        LogUtil.info("LongClickGuide", "onCoverAdd");
    }

    @Override
    public void onShown() {
        LogUtil.info("LongClickGuide", "onCoverStartShow");
    }

    @Override
    public void onHidden() {
        LogUtil.info("LongClickGuide", "onCoverStopShow");
        // Must run before guideShown is cleared, because dismissGuide returns early once the flag
        // is false. It passes a zero fade duration, and reason 1 counts this as a hide without a
        // tap.
        dismissGuide(0, 1);
        guideShown = false;
    }

    @Override
    public void onIndexSelected(int index) {
        LogUtil.info("LongClickGuide", "onCoverRemoved");
        // Unlike onHidden, this detaches the view entirely and touches neither the counter nor
        // guideShown.
        removeGuideView();
    }

    private void removeGuideView() {
        if (guideView != null) {
            // The view is reset first, detached only if it still has a parent, and then dropped,
            // so later dismissGuide calls return early.
            guideView.reset();
            if (guideView.getParent() != null) {
                parentLayout.removeView(guideView);
            }
            guideView = null;
        }

    }
}
