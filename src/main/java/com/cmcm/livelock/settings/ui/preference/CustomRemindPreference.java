/*
 * Switch row whose checked state is held in memory only and mirrored into a custom SwitchButton.
 * On each bind the button is set to the current state with its listener detached, then reattached
 * so user toggles go through the preference change listener, which may veto them. When enabledFlag
 * is off, setChecked drops every call and isEnabled reports true.
 */
package com.cmcm.livelock.settings.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.cmcm.livelock.R;
import com.cmcm.livelock.settings.ui.widget.SwitchButton;

/**
 * 提示消息开关
 */
public class CustomRemindPreference extends TwoStatePreference {
    private final CheckedChangeListener listener = new CheckedChangeListener();
    private View boundView;
    private boolean enabledFlag = true;

    public CustomRemindPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enabledFlag = true;
        setPersistent(false);

        // Reads the boolean at index 2 of the framework's SwitchPreference attribute set, default
        // false, and uses it as the disable-dependents state; the array is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs, com.android.internal.R.styleable.SwitchPreference);
        setDisableDependentsState(a.getBoolean(2, false));
        a.recycle();
    }

    public CustomRemindPreference(Context context) {
        this(context, null);
    }

    public CustomRemindPreference(Context context, AttributeSet attrs) {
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
            // Detaching first keeps setCheckedImmediately from calling back into the listener and
            // running callChangeListener for a change the user did not make.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setCheckedImmediately(isChecked());
            switchButton.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // With enabledFlag off the call is dropped, so the stored checked state stays as it was.
        if (enabledFlag) {
            super.setChecked(checked);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabledFlag ? super.isEnabled() : true;
    }

    public void setEnabledFlag(boolean flag) {
        enabledFlag = flag;
    }

    public boolean getEnabledFlag() {
        return enabledFlag;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A veto from callChangeListener flips the button back to its previous state; an
            // accepted change is then written to the preference.
            if (!(CustomRemindPreference.this.callChangeListener(isChecked))) {
                buttonView.setChecked(!isChecked);
                return;
            }
            CustomRemindPreference.this.setChecked(isChecked);
        }
    }
}
