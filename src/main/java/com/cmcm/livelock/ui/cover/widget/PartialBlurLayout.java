/*
 * A FrameLayout that draws only a band along its own bottom edge. draw clips the canvas to the
 * bottom clipHeight pixels before drawing itself and its children. setClipHeight sets that height
 * and adds the navigation bar height unless float window mode is active.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.livelock.helper.NavBarDetector;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.controller.CoverControlModeUtils;

/**
 * 自定义局部模糊布局，只模糊某一部分背景
 */
public class PartialBlurLayout extends FrameLayout {
    private int viewWidth;
    private int viewHeight;
    int clipTop;
    private int clipHeight;

    public PartialBlurLayout(Context context) {
        super(context);
    }

    public PartialBlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartialBlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void draw(Canvas canvas) {
        // For example, a view 1920 tall with clipHeight 600 draws only rows 1320 to 1920. A
        // clipHeight of 0 draws nothing, and a clipHeight taller than the view gives a negative
        // top, so the whole view is drawn.
        clipTop = viewHeight - clipHeight;
        canvas.clipRect(0, clipTop, viewWidth, viewHeight);
        super.draw(canvas);
    }

    /**
     * 设置模糊区域高度，模糊区从底部开始，向上延伸
     */
    public void setClipHeight(int height) {
        boolean isFloatWindowMode = CoverControlModeUtils.isFloatWindowMode();
        // In float window mode the height is taken as given. Otherwise the navigation bar height
        // is added so the band also covers the area behind the bar.
        clipHeight = isFloatWindowMode ? height : height + NavBarDetector.getNavigationBarHeight(App.getInstance());
        requestLayout();
    }
}
