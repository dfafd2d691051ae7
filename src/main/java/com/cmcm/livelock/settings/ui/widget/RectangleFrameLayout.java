/*
 * FrameLayout whose parent height spec is replaced by its width spec.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Measures its height with the width spec, so children get a square area.
 */
public class RectangleFrameLayout extends FrameLayout {

    public RectangleFrameLayout(Context context) {
        super(context);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width of 400 px the height is also exactly 400 px; under AT_MOST both
        // sides are only bounded by the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
