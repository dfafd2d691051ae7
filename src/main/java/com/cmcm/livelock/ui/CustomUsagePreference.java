/*
 * Preference row that shows one text value. Text set before binding is stored and applied in
 * onBindView; text set after binding is pushed to the view at once.
 */
package com.cmcm.livelock.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.R;

/**
 * Custom usage preference.
 *
 */

public class CustomUsagePreference extends Preference {

    private TextView valueView;

    private String text;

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
        valueView = (TextView) view.findViewById(R.id.g5);
        // A null or empty stored text is not applied at bind, leaving the layout's default text.
        // setText, by contrast, applies any value.
        if (valueView != null && !TextUtils.isEmpty(text)) {
            valueView.setText(text);
        }
    }

    public void setText(final String text) {
        this.text = text;
        if (valueView != null) {
            valueView.setText(text);
        }
    }
}
