package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * NumberPicker for hours and minutes that gives its value as two digits.
 */
public class KNumberPicker extends NumberPicker {

    public KNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The value zero-padded to two digits, e.g. "07".
     */
    public String getValueDes() {
        return String.format(Locale.US, "%02d", getValue());
    }
}
