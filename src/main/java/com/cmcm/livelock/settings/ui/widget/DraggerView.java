/*
 * Range selector over a track split into 20 fences, with the unselected parts masked and, while
 * playing, a moving playhead. Dragging moves the left or right handle, keeping them minGap apart
 * and inside the view or the first maxClip fences; each fence boundary crossed sends
 * handler.sendSeekFence with the fence index, and release sends sendSeekStart or sendSeekEnd with
 * the handle's pixel x. Handle points are created in onSizeChanged, so touch, drawing and
 * setMaxClip need the view sized, and setHandler and setPresenter must precede dragging and
 * playing.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.settings.ui.activity.VideoCropActivity;
import com.cmcm.livelock.util.DisplayUtil;

public class DraggerView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint ;

    private final int handleWidth;
    private final int handleHeight;
    private float trackHeight;

    private float bandHeight;
    private final float playheadWidth;
    private int strokeWidth;
    private int cornerRadius;

    private Point leftHandle;
    private Point rightHandle;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; both can be true when the handles are close
     * together, and then one drag moves both.
     */
    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    /**
     * minGap is 3 fences and fenceWidth one twentieth of the view width, both set in
     * onSizeChanged.
     */
    private float minGap;
    private int fenceWidth = 1;
    private RectF selectionRect;
    private RectF fenceRect;
    private RectF handleRect;
    private VideoCropActivity presenter;
    private boolean playing;
    private VideoCropActivity.VideoHandler handler;
    /**
     * Number of fences the clip fills; 20 or more lets the right handle reach the view's end.
     */
    private int maxClip;
    private int fenceOffset;
    private float lastTouchX;
    private float lastTouchY;

    public DraggerView(Context context) {
        this(context, null);
    }

    public DraggerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        maskPaint.setColor(0x88000000);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(0xFF999999);

        handleWidth = (int)getResources().getDimension(R.dimen.dy);
        handleHeight = (int)getResources().getDimension(R.dimen.dv);
        trackHeight = (int)getResources().getDimension(R.dimen.dx);
        bandHeight = getResources().getDimension(R.dimen.du);
        playheadWidth = getResources().getDimension(R.dimen.dw);
        strokeWidth = DisplayUtil.dpToPx(1f);
        cornerRadius = DisplayUtil.dpToPx(1f);
        selectionRect = new RectF();
        fenceRect = new RectF();
        handleRect = new RectF();
    }

    public void setHandler(VideoCropActivity.VideoHandler handler) {
        this.handler = handler;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Handles start half a handle in from each edge: for w = 1000 and handleWidth = 40 they
        // sit at x = 20 and 980, with minGap 150 and fenceWidth 50.
        int left = handleWidth / 2;
        int right = w - handleWidth / 2;
        int y = handleHeight / 2;

        leftHandle = new Point(left, y);
        rightHandle = new Point(right, y);
        minGap = w * 1.0f * 3 / 20;//两边不能小于三个格

        fenceWidth = w / 20;//总共有20格
    }

    public void setPresenter(VideoCropActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //首先判断是否是按了左标和右标 然后记录点的位置
                draggingLeft = isTouchingHandle(x, y, leftHandle);
                draggingRight = isTouchingHandle(x, y, rightHandle);
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                lastTouchX = x;
                lastTouchY = y;
                //如果是按左边的
                if (draggingLeft) {
                    int oldx = leftHandle.x;
                    // The left handle cannot pass minGap left of the right handle, so with right
                    // at 980 and minGap 150 it stops at 830, and it never goes below half a handle
                    // from the left edge.
                    int newx = (int)Math.min(rightHandle.x - minGap, leftHandle.x + dx);
                    leftHandle.x = newx;
                    leftHandle.x = (int)Math.max(leftHandle.x, handleWidth / 2f);
                    if (crossesFence(oldx, leftHandle.x)) {
                        // Integer division gives the fence index: x = 260 with fenceWidth 50 sends
                        // 5.
                        int offset = leftHandle.x / fenceWidth;
                        handler.sendSeekFence(offset);
                    }
                    invalidate();
                }
                if (draggingRight) {
                    int oldx = rightHandle.x;
                    // The right handle stays minGap right of the left handle and, for clips under
                    // 20 fences, ends half a handle before fence maxClip: maxClip 12, fenceWidth
                    // 50 and handleWidth 40 cap it at 580.
                    rightHandle.x = (int)Math.max(leftHandle.x + minGap, rightHandle.x + dx);
                    if(maxClip>=20) {
                        rightHandle.x = Math.min(rightHandle.x, getWidth() - handleWidth / 2);
                    }else{
                        rightHandle.x = Math.min(fenceWidth*maxClip-handleWidth/2 ,rightHandle.x);
                    }

                    if (crossesFence(oldx, rightHandle.x)) {
                        int offset = rightHandle.x / fenceWidth;
                        handler.sendSeekFence(offset);
                    }
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                //如果按了左或者右标 我们把他滑动到的地方告诉我们的视频view
                if (draggingRight) {
                    handler.sendSeekEnd(rightHandle.x);
                }
                if (draggingLeft) {
                    handler.sendSeekStart(leftHandle.x);
                }
                draggingLeft = false;
                draggingRight = false;
                break;
            default:
                break;
        }

        // False on an ACTION_DOWN that misses both handles, so the view gets no further events of
        // that gesture; also false after ACTION_UP.
        return draggingLeft || draggingRight;
    }

    private boolean crossesFence(int oldx, int newx) {
        Log.d("DraggerView", "crossFence, mFenceOffset: " + fenceOffset + ", fenceWidth: " + fenceWidth);
        // The first boundary sits half a fence in, moved left by fenceOffset mod fenceWidth; both
        // loops step by fenceWidth to the first boundary at or past newx.
        int lastFence = fenceWidth / 2 - (fenceOffset % fenceWidth);
        int crossFence;
        if (oldx < newx) {
            while (lastFence < newx) {
                lastFence += fenceWidth;
            }
            // Moving right, the crossed boundary is the last one below newx: with fenceWidth 50
            // and offset 0 the boundaries are 25, 75, 125, and 60 to 80 finds 75 > 60, so true;
            // landing exactly on 75 from 60 gives false.
            crossFence = lastFence - fenceWidth;
            Log.d("DraggerView", "crossFence, cross: "+ crossFence + ", currentX: " + newx);
            return crossFence > oldx;
        } else if (oldx > newx) {
            while (lastFence < newx) {
                lastFence += fenceWidth;
            }
            // Moving left, the crossed boundary is the first one at or above newx: 80 to 70 finds
            // 75, and 80 > 75, so true.
            crossFence = lastFence;
            return oldx > crossFence;
        }
        Log.d("DraggerView", "crossFence_equal");
        return false;
    }

    /**
     * 判断是否按了左右标
     */
    private boolean isTouchingHandle(float x, float y, Point handle) {
        // Only horizontal distance counts: a touch within two handle widths of the center, 80 px
        // for a 40 px handle, grabs it at any height.
        return Math.abs(handle.x - x) < handleWidth * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int trackHeight = (int)(this.trackHeight * 1.0f / 3);
        int viewHeight = (int)(bandHeight * 2.0f + this.trackHeight);

        // Two grip lines, each strokeWidth wide with one stroke of space between, centered in the
        // handle: handleWidth 40 and strokeWidth 3 give x 15 to 18 and 21 to 24.
        int leftInnerStart = (int) ((handleWidth - 3 * strokeWidth) / 2f);
        int leftInnerEnd = leftInnerStart + strokeWidth;

        int rightInnerStart = (int) (handleWidth / 2 + strokeWidth * 1f / 2);
        int rightInnerEnd = rightInnerStart + strokeWidth;

        int handleInnerTop = (viewHeight - trackHeight) / 2;
        int handleInnerBottom = (viewHeight - trackHeight) / 2 + trackHeight;

        // draw selection
        selectionRect.set(leftHandle.x, 0, rightHandle.x, bandHeight);
        fenceRect.set(leftHandle.x, (bandHeight + this.trackHeight), rightHandle.x, bandHeight + this.trackHeight + bandHeight);

        float maskLeft = leftHandle.x - playheadWidth / 2;
        canvas.drawRect(0, 0, (maskLeft), viewHeight, maskPaint);

        float maskRight = (rightHandle.x );
        // The right mask runs to the end of the clip's fences, fenceWidth times maxClip capped at
        // 20, so the area past a short clip is left unmasked.
        canvas.drawRect(maskRight + playheadWidth / 2, 0, maxClip>=20?fenceWidth*20:fenceWidth*maxClip, viewHeight, maskPaint);

        if (playing) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(leftHandle.x, 0, rightHandle.x, bandHeight + this.trackHeight);

            float playTime = presenter.currentPosition() / 1000f;
            // Each 1000 units of currentPosition() move the playhead one fence: 3500 with
            // fenceWidth 50 and offset 0 gives x = 175.
            float playPosition = playTime * fenceWidth - fenceOffset;

            canvas.drawRect(playPosition - handleWidth / 2, bandHeight, playPosition + handleWidth / 2, bandHeight + this.trackHeight, maskPaint);
            canvas.drawRect(playPosition - playheadWidth / 2, bandHeight, playPosition + playheadWidth / 2, bandHeight + this.trackHeight, fillPaint);
            canvas.restore();

            postInvalidateOnAnimation();
        }

        // Each handle is drawn in a full-height rect translated to center on its x; the bands
        // drawn afterwards sit on top.
        handleRect.set(0, 0, handleWidth, viewHeight);
        // draw left handle
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(leftHandle.x - handleWidth / 2f, 0);
        canvas.drawRoundRect(handleRect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRect(leftInnerStart, handleInnerTop, leftInnerEnd, handleInnerBottom, handlePaint);
        canvas.drawRect(rightInnerStart, handleInnerTop, rightInnerEnd, handleInnerBottom, handlePaint);
        canvas.restore();

        // draw right handle
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(rightHandle.x - handleWidth / 2f, 0);
        canvas.drawRoundRect(handleRect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRect(leftInnerStart, handleInnerTop, leftInnerEnd, handleInnerBottom, handlePaint);
        canvas.drawRect(rightInnerStart, handleInnerTop, rightInnerEnd, handleInnerBottom, handlePaint);
        canvas.restore();

        canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, fillPaint);

        canvas.drawRoundRect(fenceRect, cornerRadius, cornerRadius, fillPaint);
    }

    /**
     * Does not invalidate; the offset is used from the next draw and the next fence check.
     */
    public void setFence(int offset) {
        fenceOffset = offset;
    }

    public void setMaxClip(int maxClip) {
        this.maxClip = maxClip;
        // With fewer than 20 fences the right handle is pulled in to the clip end; rightHandle
        // exists only after onSizeChanged.
        if(this.maxClip < 20) {
            rightHandle.x = Math.min(this.maxClip*fenceWidth, rightHandle.x);
            invalidate();
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }
}
