/*
 * Stand-in for ExoPlayer r1's com.google.android.exoplayer.text.SubtitleLayout: a view that draws
 * the current cues' text centred at its bottom, wrapped to its width, in white with a dark shadow;
 * the text size is a fraction of the view's height.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SubtitleLayout extends View {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final List<Cue> cues = new ArrayList<>();
    private float fractionalTextSize = 0.0533f;

    public SubtitleLayout(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4f, 2f, 2f, Color.BLACK);
    }

    public void setCues(List<Cue> newCues) {
        cues.clear();
        if (newCues != null) {
            cues.addAll(newCues);
        }
        invalidate();
    }

    public void setFractionalTextSize(float fraction) {
        fractionalTextSize = fraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (cues.isEmpty() || width <= 0) {
            return;
        }
        paint.setTextSize(fractionalTextSize * getHeight());
        // The last cue sits lowest; earlier ones stack above it.
        float bottom = getHeight() - getPaddingBottom();
        for (int i = cues.size() - 1; i >= 0; i--) {
            CharSequence text = cues.get(i).text;
            if (text == null || text.length() == 0) {
                continue;
            }
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            bottom -= layout.getHeight();
            canvas.save();
            canvas.translate(getPaddingLeft(), bottom);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
