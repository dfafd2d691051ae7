/*
 * Preference row that puts usageText into the text view q_ each time the row is bound.
 */
package com.cmcm.livelock.settings.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.R;

/**
 * 显示额度的控件
 */
public class CustomUsagePreference extends Preference {
    private TextView usageView;
    private String usageText;

    public CustomUsagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomUsagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        usageView = (TextView) view.findViewById(R.id.q_);
        // Text is written only when both the view and a non-empty usageText exist; otherwise the
        // layout's own text stays.
        if (usageView != null && !TextUtils.isEmpty(usageText)) {
            usageView.setText(usageText);
        }
    }
}
