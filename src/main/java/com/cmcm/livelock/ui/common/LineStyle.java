/*
 * Holds one border line's color, stroke width and start and end insets, read directly by
 * BorderLines.
 */
package com.cmcm.livelock.ui.common;

public class LineStyle {

    int color;
    int strokeWidth;
    int start;
    int end;

    public LineStyle(int color, int strokeWidth, int start, int end) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.start = start;
        this.end = end;
    }

}
