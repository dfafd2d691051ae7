/*
 * Paints two bars from the left edge: a translucent one for the player's buffered percent and an
 * opaque one for its played percent. Both values are read from the MediaPlayerControl on every
 * draw. Once a controller is set, each draw while visible schedules the next frame, so the bar
 * keeps polling the player. The listener is called only when the whole-number play percent differs
 * from the last one reported.
 */
package com.cmcm.livelock.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

/**
 * Thin bar that shows how far a player has buffered (light) and played (solid). While a controller
 * is set it redraws every frame and tells the listener each new play percent.
 */
public class TopBufferBar extends View {

    public interface BufferProgressListener {
        void onProgressChanged(int progress);
    }

    private final Paint bufferPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private MediaController.MediaPlayerControl controller;
    private BufferProgressListener listener;
    private boolean bufferVisible = true;
    /**
     * -1 is never a real percent, so the first draw after a controller is set always reports to
     * the listener.
     */
    private int lastProgress = -1;

    public TopBufferBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bufferPaint.setColor(0x66FFFFFF);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public void setController(MediaController.MediaPlayerControl controller) {
        this.controller = controller;
        // The reset makes the next draw report the new player's percent even if it equals the old
        // one.
        lastProgress = -1;
        invalidate();
    }

    public void setProgressListener(BufferProgressListener listener) {
        this.listener = listener;
    }

    public void setBufferProgressVisible(boolean visible) {
        bufferVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (bufferVisible) {
            int buffer = Math.max(0, Math.min(100, controller.getBufferPercentage()));
            canvas.drawRect(0, 0, width * buffer / 100f, height, bufferPaint);
        }
        int duration = controller.getDuration();
        // The 100L keeps the multiplication in long so large positions cannot overflow int. For
        // example, position 30000 of duration 120000 gives 25, and a duration of zero or less
        // gives 0.
        int progress = duration > 0 ? (int) (100L * controller.getCurrentPosition() / duration) : 0;
        progress = Math.max(0, Math.min(100, progress));
        canvas.drawRect(0, 0, width * progress / 100f, height, progressPaint);
        if (progress != lastProgress) {
            lastProgress = progress;
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
        // The redraw loop continues only while the view is visible. A hidden bar stops here and
        // resumes on the next invalidate.
        if (getVisibility() == VISIBLE) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
