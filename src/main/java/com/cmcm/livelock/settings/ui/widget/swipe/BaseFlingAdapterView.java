/*
 * Base AdapterView for the fling card stack. After the standard measurement, it keeps the width
 * and height measure specs from its latest onMeasure pass.
 */
package com.cmcm.livelock.settings.ui.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

abstract class BaseFlingAdapterView extends AdapterView {

    private int measuredWidth;
    private int measuredHeight;


    public BaseFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFlingAdapterView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These fields receive the packed MeasureSpec ints, each combining a mode and a size;
        // View.MeasureSpec.getSize extracts the pixel size.
        this.measuredWidth = widthMeasureSpec;
        this.measuredHeight = heightMeasureSpec;
    }
}
