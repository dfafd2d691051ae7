/*
 * Switch row that keeps its checked state in memory only and mirrors it into a custom
 * SwitchButton, with enabledFlag controlling opacity and whether checks are accepted. On each bind
 * the button is synced with its listener detached, then the icon and row alpha are applied. User
 * toggles go through the preference change listener, which may veto them and flip the button back.
 * With enabledFlag off, setChecked drops calls, isEnabled reports true and the row is drawn at 40%
 * opacity.
 */
package com.cmcm.livelock.settings.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.cmcm.livelock.R;
import com.cmcm.livelock.settings.ui.widget.SwitchButton;

public class CustomSwitchPreference extends TwoStatePreference {
    private final CheckedChangeListener listener = new CheckedChangeListener();
    private View boundView;
    private boolean enabledFlag = true;

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enabledFlag = true;
        setPersistent(false);

        // Index 2 of the framework SwitchPreference attributes, default false, becomes the
        // disable-dependents state; the array is recycled right away.
        TypedArray a = context.obtainStyledAttributes(attrs, com.android.internal.R.styleable.SwitchPreference);
        setDisableDependentsState(a.getBoolean(2, false));
        a.recycle();
    }

    public CustomSwitchPreference(Context context) {
        this(context, null);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    @Override
    protected void onBindView(View view) {
        boundView = view;
        super.onBindView(view);
        View checkableView = view.findViewById(com.cmcm.livelock.R.id.q3);
        if ((checkableView != null) && (checkableView instanceof Checkable)
                && (checkableView instanceof SwitchButton)) {
            SwitchButton switchButton = (SwitchButton) checkableView;
            // Detaching before setCheckedImmediately keeps the sync from reaching
            // callChangeListener as if the user had toggled it.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setCheckedImmediately(isChecked());
            switchButton.setOnCheckedChangeListener(listener);
        }

        // Alpha is applied after super.onBindView so it overrides whatever state the framework set
        // while binding.
        updateIconAlpha();
        applyAlpha(view);
    }

    @Override
    public void setChecked(boolean checked) {
        // With enabledFlag off the preference's checked state does not change.
        if (enabledFlag) {
            super.setChecked(checked);
        }
    }

    @Override
    public boolean isEnabled() {
        // With enabledFlag off this returns true, so the icon stays at full opacity while
        // applyAlpha dims the whole row.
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
                // 255 / 5 * 2 = 102 in integer math, about 40% opacity.
                icon.setAlpha(255 / 5 * 2);
            }
        }
    }

    public void setEnabledFlag(boolean flag) {
        // Only stores the flag; the alpha takes effect at the next bind.
        enabledFlag = flag;
    }

    public boolean getEnabledFlag() {
        return enabledFlag;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A vetoed change flips the button back; an accepted one is written to the preference
            // through setChecked.
            if (!(CustomSwitchPreference.this.callChangeListener(isChecked))) {
                buttonView.setChecked(!isChecked);
                return;
            }
            CustomSwitchPreference.this.setChecked(isChecked);
        }
    }
}
