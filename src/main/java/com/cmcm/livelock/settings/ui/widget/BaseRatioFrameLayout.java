/*
 * FrameLayout whose height is forced to exactly its width divided by getLayoutRatio(), ignoring
 * the parent's height spec.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseRatioFrameLayout extends FrameLayout {
    public BaseRatioFrameLayout(Context context) {
        super(context);
    }

    public BaseRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);

        // With the default ratio 0.57, a 570 px width gives a height of 1000 px.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(size / getLayoutRatio()), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    /**
     * Width-to-height ratio; subclasses override it to change the shape.
     */
    protected float getLayoutRatio() {
        return 0.57f;
    }

}
