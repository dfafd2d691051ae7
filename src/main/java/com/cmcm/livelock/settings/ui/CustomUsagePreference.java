/*
 * Preference row whose summary text (view gw) can be set before or after the row view is bound.
 * setUsageText stores the text and writes it to the view if one is bound. onBindView applies it
 * again on every bind.
 */
package com.cmcm.livelock.settings.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.R;

public class CustomUsagePreference extends Preference {

    private TextView summaryView;
    private String summary;

    public CustomUsagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomUsagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomUsagePreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        summaryView = (TextView) view.findViewById(R.id.gw);
        // On bind, null or empty text leaves the layout's own text as it is; setUsageText writes
        // whatever it is given.
        if (summaryView != null && !TextUtils.isEmpty(summary)) {
            summaryView.setText(summary);
        }
    }

    public void setUsageText(String usageText) {
        this.summary = usageText;
        if (summaryView != null) {
            summaryView.setText(this.summary);
        }
    }
}
