/*
 * Shows battery charge as a right-hand compound drawable on a TextView. Updates are accepted only
 * while the widget is shown. onShown reads the current battery state and pushes it through
 * updateLevel. updateLevel skips repeats, then forwards the level and charging flag to the
 * drawable.
 */
package com.cmcm.livelock.ui.widget.statusbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.BatteryStatusUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

public class ChargeSmallIcon extends TextView implements WidgetListener {
    private final String tag = "ChargeIconLayout";
    private ChargeIconDrawable chargeDrawable;
    /**
     * -1 means no reading yet, so the first real percent always passes the equality check in
     * updateLevel.
     */
    private int level = -1;
    private boolean charging = false;
    /**
     * The widget starts paused, so updateLevel does nothing until onShown has run.
     */
    private boolean paused = true;

    public ChargeSmallIcon(Context context) {
        this(context, null);
    }

    public ChargeSmallIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeSmallIcon(Context context,
                           AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // The size is 18x17 dp converted to pixels. At density 2 that is 36x34.
        int width = Math.round(18 * density);
        int height = Math.round(17 * density);
        setChargeDrawable(new ChargeIconDrawable(context, width, height, 0x33ffffff));
    }

    private void setChargeDrawable(ChargeIconDrawable drawable) {
        chargeDrawable = drawable;
        if (chargeDrawable != null) {
            int width = chargeDrawable.getIntrinsicWidth();
            int height = chargeDrawable.getIntrinsicHeight();
            // setBounds triggers the drawable's onBoundsChange, which builds its paths. Without
            // bounds, the compound drawable would draw nothing.
            if (width > 0 && height > 0) {
                chargeDrawable.setBounds(0, 0, width, height);
            }
        }
        setCompoundDrawables(null, null, chargeDrawable, null);
        if (chargeDrawable != null)
            chargeDrawable.setLevel(level);
        requestLayout();
    }

    @Override
    public void onIntentReceived(Intent intent) {
    }

    @Override
    public void onShown() {
        paused = false;
        int[] statusArray = BatteryStatusUtil.getBatteryInfo(BatteryStatusUtil.getBatteryIntent());
        int percent = statusArray[0];
        int state = statusArray[1];
        // Element 0 of the battery array is taken as the percent and element 1 as the state. Any
        // nonzero state counts as charging.
        boolean isCharging = state != 0;
        updateLevel(isCharging, percent);
    }

    @Override
    public void onHidden() {
        paused = true;
    }

    @Override
    public void onIndexSelected(int index) {
    }

    public void updateLevel(boolean charging, int percent) {
        if (paused)
            return;

        // An identical reading is dropped, avoiding redundant invalidation and layout.
        if (level == percent && this.charging == charging)
            return;

        level = percent;
        this.charging = charging;

        if (chargeDrawable != null) {
            chargeDrawable.setLevel(level);
            chargeDrawable.setCharging(this.charging);
        }

        requestLayout();

        SystemInfoLogger.debug(tag, "updateViewLevel charging=" + this.charging + ", percent=" + level);
    }
}
