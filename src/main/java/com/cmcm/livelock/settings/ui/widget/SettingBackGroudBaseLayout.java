/*
 * RelativeLayout whose constructors each end in an empty init and whose static getBitmap has no
 * bitmap to give.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SettingBackGroudBaseLayout extends RelativeLayout {

    public SettingBackGroudBaseLayout(Context context) {
        super(context);
        init();
    }

    public SettingBackGroudBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingBackGroudBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public static Bitmap getBitmap() {
        // Null on every call, so callers must handle a missing bitmap.
        return null;
    }
}
