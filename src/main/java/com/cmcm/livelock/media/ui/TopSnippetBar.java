/*
 * Draws a recording progress bar from the attached NewRecordActivity. Each finished snippet
 * becomes a filled bar whose length is proportional to its duration, and while recording a live
 * bar grows after them. Widths come from scale, which is pixels per unit of maxDuration;
 * onSizeChanged and setRecordActivity both recompute it, so either may run first. While blinking
 * or recording, draw requests the next animation frame itself, so the bar keeps animating until
 * those states end.
 */
package com.cmcm.livelock.media.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TopSnippetBar extends View {
    /**
     * Subtracted from each bar's right edge so that neighbouring snippets stay visually separated.
     */
    private static final float SNIPPET_GAP = DisplayUtil.dpToPx(1f);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;

    /**
     * The default of 20 holds only until setRecordActivity replaces it with the music length;
     * snippet durations are divided by 1000 before scaling, so this value is treated as seconds.
     */
    private float maxDuration = 20;
    private float scale;
    private long recordStartTime;
    private NewRecordActivity recordActivity;
    private boolean blinking;
    private long blinkStartTime;
    private boolean started = false;
    private List<Float> segments = new ArrayList<Float>();

    public TopSnippetBar(Context context) {
        this(context, null);
    }

    public TopSnippetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopSnippetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // Example: a 1000 px wide view with maxDuration 20 gives a scale of 50, so a 3000 ms
        // snippet draws 150 px wide.
        scale = viewWidth / maxDuration;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (recordActivity == null)
            return;

        float totalTime = 0;
        int height = getHeight();

        List<NewRecordActivity.Snippet> snips = recordActivity.getSnippets();
        int counter = 0;
        for (NewRecordActivity.Snippet snippet : snips) {
            // Only the last snippet blinks, because counter reaches snips.size() on the final
            // iteration.
            if (++counter == snips.size() && blinking) {
                long duration = AnimationUtils.currentAnimationTimeMillis() - blinkStartTime;
                // Alternates every second: opaque white for the first 1000 ms of each 2000 ms
                // cycle, and fully transparent for the rest.
                int opacity = duration % 2000 < 1000 ? 0xFFFFFFFF : 0x00FFFFFF;
                paint.setColor(opacity);
            } else {
                paint.setColor(0xFF63EDFF);
            }
            float width = snippet.duration / 1000f * scale;
            LogUtil.info("TopSnippetBar", "draw snippet, width: " + width);
            canvas.drawRect(totalTime, 0, totalTime + width - SNIPPET_GAP, height, paint);
            totalTime += width;
        }

        float gap = 0f * scale;

        if (blinking) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

        if (getIsRecording()) {
            paint.setColor(0xFF63EDFF);
            // This uses the wall clock, so setStartTime must be given a System.currentTimeMillis
            // value; the elapsed milliseconds are also passed to the activity on every frame
            // through onTimeUpdate.
            long now = System.currentTimeMillis();
            float duration = (now - recordStartTime) / 1000f;
            canvas.drawRect(totalTime, 0, totalTime + duration * scale - SNIPPET_GAP - gap, height, paint);
            ViewCompat.postInvalidateOnAnimation(this);
            recordActivity.onTimeUpdate(now - recordStartTime);
        }
    }

    public void setRecordActivity(NewRecordActivity activity) {
        this.recordActivity = activity;
        maxDuration = recordActivity.getMusicLength();
        scale = viewWidth / maxDuration;
    }

    public void setStartTime(long time) {
        recordStartTime = time;
        invalidate();
    }

    public void refresh() {
        this.invalidate();
    }

    public void stopBlinking() {
        blinking = false;
        invalidate();
    }

    public void setBlinking(boolean blinking) {
        this.blinking = blinking;
        // The blink phase is measured on the same animation clock that draw reads, so each blink
        // cycle starts opaque.
        blinkStartTime = this.blinking ? AnimationUtils.currentAnimationTimeMillis() : 0;
        invalidate();
    }

    public boolean getIsRecording() {
        return recordActivity != null && recordActivity.isRecordingState();
    }
}
