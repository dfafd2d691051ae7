/*
 * Draws up to four straight border lines along a view's edges, each described by its own
 * LineStyle, reusing one Paint for every line; drawBorders draws each side that has a style and
 * skips the others.
 */
package com.cmcm.livelock.ui.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class BorderLines {

    private LineStyle topLine;
    private LineStyle rightLine;
    private LineStyle bottomLine;
    private LineStyle leftLine;
    private View view;
    private Paint paint;

    public BorderLines(View v) {
        view = v;
        paint = new Paint();
    }

    public void setTopLine(LineStyle top) {
        topLine = top;
    }

    /**
     * Also grows the top padding by the stroke width so content sits below the line; padding 10
     * with a 2 px stroke becomes 12, and every further call adds again.
     */
    public void setTopLineWithPadding(LineStyle top) {
        topLine = top;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop()
                + top.strokeWidth, view.getPaddingRight(),
                view.getPaddingBottom());
    }

    /**
     * start and end inset each line from its two ends: on a 100 px wide view, a top line with
     * start 5 and end 5 runs from x 5 to x 95. Right and bottom lines sit one stroke width in from
     * the far edge, while left and top lines sit at 0.
     */
    public void drawBorders(Canvas canvas) {
        if (leftLine != null) {
            paint.setColor(leftLine.color);
            paint.setStrokeWidth(leftLine.strokeWidth);
            canvas.drawLine(0, leftLine.start, 0, view.getHeight()
                    - leftLine.end, paint);
        }

        if (topLine != null) {
            paint.setColor(topLine.color);
            paint.setStrokeWidth(topLine.strokeWidth);
            canvas.drawLine(topLine.start, 0, view.getWidth() - topLine.end,
                    0, paint);
        }

        if (rightLine != null) {
            paint.setColor(rightLine.color);
            paint.setStrokeWidth(rightLine.strokeWidth);
            canvas.drawLine(view.getWidth() - rightLine.strokeWidth,
                    rightLine.start, view.getWidth() - rightLine.strokeWidth,
                    view.getHeight() - rightLine.end, paint);
        }

        if (bottomLine != null) {
            paint.setColor(bottomLine.color);
            paint.setStrokeWidth(bottomLine.strokeWidth);
            canvas.drawLine(bottomLine.start, view.getHeight()
                    - bottomLine.strokeWidth, view.getWidth() - bottomLine.end,
                    view.getHeight() - bottomLine.strokeWidth, paint);
        }
    }
}
