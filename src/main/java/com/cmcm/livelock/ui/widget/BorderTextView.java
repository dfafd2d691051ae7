/*
 * Draws its text as usual, then has its BorderLines helper paint border lines on top. Callers set
 * the lines up through getBorderHelper.
 */
package com.cmcm.livelock.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcm.livelock.ui.common.BorderLines;

/**
 * TextView that draws the border lines set on its BorderLines over the text.
 */
public class BorderTextView extends TextView {

    private final BorderLines borderHelper = new BorderLines(this);

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderLines getBorderHelper() {
        return borderHelper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the text, so the lines appear over it.
        borderHelper.drawBorders(canvas);
    }
}
