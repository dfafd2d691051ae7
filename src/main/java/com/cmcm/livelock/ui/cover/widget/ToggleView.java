/*
 * Draws a pill-shaped switch track with a round, shadowed knob whose position follows a progress
 * from 0 to 1, plus a fading highlight while a press is under way. TickAnimator's toggle step
 * drives it in order: beginPress, then setCoef on each frame, then markConfirmed at the end, and
 * resetState before the next round.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ToggleView extends View {
    private Paint shadowPaint = new Paint();
    private Paint trackPaint;
    private Paint highlightPaint;

    private float progress;

    private float density;

    private int onColor;

    private boolean pressed;
    private boolean confirmed;

    public ToggleView(Context context) {
        this(context, null);
    }

    public ToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xFFB0B0B0);

        shadowPaint.setShadowLayer(5.0f, 3.0f, 3.0f, 0x80000000);
        // setShadowLayer on shapes other than text needs a software layer when hardware
        // acceleration is on, so the view renders in software.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);

        trackPaint = new Paint();
        trackPaint.setColor(0xFF868686);

        highlightPaint = new Paint();
        highlightPaint.setColor(0x7787D065);

        onColor = 0xFFB0B0B0;

        density = getResources().getDisplayMetrics().density;
    }

    public void setCoef(float coef) {
        this.progress = coef;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getCoef() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();

        // The press colours stay in place until resetState restores the defaults.
        if (pressed) {
            trackPaint.setColor(0xFF5BA547);
            shadowPaint.setColor(0xFF87D065);
        }

        // For density 2 and width 100, the track is 40 by 20 px, x is 30, and the knob moves from
        // 30 to 70 with a radius of about 16.7.
        float trackWidth = 20.0f * density;
        float trackHeight = 10.0f * density;
        float radius = 5f * density;
        float y = (height - trackHeight) / 2f;
        float x = (width - trackWidth) / 2f;
        // End circles with a radius of half the track height round the rectangle off into a pill.
        canvas.drawCircle(x, height / 2f, radius, trackPaint);
        canvas.drawCircle(width - x, height / 2f, radius, trackPaint);
        canvas.drawRect(x, y, width - x, height - y, trackPaint);
        canvas.drawCircle(x + ((width - 2 * x) * progress), height / 2f, trackHeight / 1.2f, shadowPaint);

        if (pressed && !confirmed) {
            // The highlight grows to twice the track height while its alpha falls from full to
            // zero as progress goes from 0 to 1.
            int alpha = Math.round((1.0f - progress) * (onColor >>> 24));
            highlightPaint.setColor(((alpha << 24) | (onColor & 0xFFFFFF)));
            canvas.drawCircle(width / 2f, height / 2f, trackHeight * 2 * progress, highlightPaint);
        }
    }

    public void beginPress() {
        pressed = true;
        // No redraw is requested here; the next setCoef posts one.
        progress = 0f;
    }

    public void resetState() {
        pressed = false;
        confirmed = false;
        progress = 0.0f;

        shadowPaint.setColor(0xFFB0B0B0);
        trackPaint.setColor(0xFF868686);
        invalidate();
    }

    public void markConfirmed() {
        confirmed = true;
    }
}
