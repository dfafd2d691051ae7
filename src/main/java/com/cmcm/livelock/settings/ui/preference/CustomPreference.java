/*
 * Settings row whose own enabledFlag, when off, dims the whole bound row to 40% opacity while
 * isEnabled still reports true, so the framework keeps treating it as enabled. On each bind the
 * icon opacity follows isEnabled and the row opacity follows enabledFlag.
 */
package com.cmcm.livelock.settings.ui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class CustomPreference extends Preference {
    private View boundView;
    private boolean enabledFlag = true;

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enabledFlag = true;
    }

    public CustomPreference(Context context) {
        this(context, null);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        boundView = view;
        updateIconAlpha();
        applyAlpha(view);
    }

    @Override
    public boolean isEnabled() {
        // With enabledFlag off this returns true whatever the framework state is; with it on, the
        // normal enabled state passes through.
        return enabledFlag ? super.isEnabled() : true;
    }

    /**
     * 根据独有字段设置 view alpha
     */
    private void applyAlpha(View view) {
        if (enabledFlag) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.4f);
        }
    }

    /**
     * 按可用状态设置 icon 的 alpha 值
     */
    private void updateIconAlpha() {
        Drawable icon = getIcon();
        if (icon != null) {
            if (this.isEnabled()) {
                icon.setAlpha(255);
            } else {
                // Integer math: 255 / 5 = 51, times 2 = 102, roughly 40% opacity to match the 0.4
                // view alpha.
                icon.setAlpha(255 / 5 * 2);
            }
        }
    }

    public void setEnabledFlag(boolean flag) {
        // Only stores the flag; the alpha change is applied at the next onBindView.
        enabledFlag = flag;
    }

    public boolean getEnabledFlag() {
        return enabledFlag;
    }
}
