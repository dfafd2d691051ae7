/*
 * Draws a round button: an outer ring, a dark inner disc and an icon path chosen by the iconType
 * attribute, with drawIcon handling types 1, 2 and 3. The icon path is built and scaled in
 * onSizeChanged, so the view must be sized before it can draw. onDraw switches on state. State 0
 * draws the plain disc. State 1 is a press animation timed from startTime: the disc's alpha
 * pulses, the icon shrinks and swells back over 400 ms, then the view returns to state 0 and runs
 * endAction. State 2 draws the disc as a pie that shrinks as progress rises.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;

import com.cmcm.livelock.Attrs;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.SvgPathParser;

public class PinWheelButton extends View {
    /**
     * 外环宽度
     */
    private static final float ringStrokeWidth = DisplayUtil.dpToPx(1.5f);
    /**
     * 加载画笔的宽度
     */
    private static final float iconStrokeWidth = DisplayUtil.dpToPx(1.5f);
    private final Paint ringPaint;
    private final Paint fillPaint;
    private final Paint iconPaint;
    private final Paint progressPaint;
    /**
     * 绘制状态，0为初始，1为点击动画，2为进度显示
     */
    private int state;
    private float scale;
    private static float baseSize = 34f;
    /**
     * Applied to the icon in drawIcon. It is the identity except during the press animation.
     */
    private final Matrix transform;
    private int iconType;
    private Path iconPath;
    private float offsetX;
    private float offsetY;
    /**
     * The time origin of the press animation. drawIcon also fills the type 2 icon only while this
     * is above 0.
     */
    private long startTime;
    private Runnable endAction;
    private CycleInterpolator pulseInterpolator = new CycleInterpolator(0.5f);
    private CycleInterpolator scaleInterpolator = new CycleInterpolator(1f);
    private int progress;
    private boolean loading;

    public PinWheelButton(Context context) {
        this(context, null);
    }

    public PinWheelButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinWheelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.FrameRotateStyleable.PinWheelButton);
        // Reads attribute index 0 of the styleable, defaulting to icon type 1.
        iconType = a.getInteger(0, 1);
        a.recycle();

        ringPaint = new Paint();
        ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setColor(0xCCffffff);

        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x66000000);

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setColor(0xffffffff);
        iconPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xffffffff);
        progressPaint.setStrokeWidth(iconStrokeWidth);

        transform = new Matrix();
        startTime = 0;
        state = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (iconType == 1) {
            // Maps the icon path's coordinates onto the view's smaller side. For example, an 84 px
            // view gives a scale of 0.5 for type 1.
            scale = Math.min(w, h) * 1.0f / 168;
        } else if (iconType == 2) {
            scale = Math.min(w, h) * 1.0f / 168;
        } else {
            scale = Math.min(w, h) * 1.0f / 118;
        }

        Matrix scaleMat = new Matrix();
        scaleMat.postScale(scale, scale);
        iconPath = new Path();

        if (iconType == 1) {
            iconPath.addPath(SvgPathParser.parse("M120.945,82c-1.037-18.676-16.51-33.5-35.445-33.5C65.894,48.5,50,64.394,50,84s15.894,35.5,35.5,35.5c0.828,0,1.5-0.672,1.5-1.5s-0.672-1.5-1.5-1.5C67.551,116.5,53,101.949,53,84s14.551-32.5,32.5-32.5c17.278,0,31.406,13.482,32.439,30.5H105.5l14,14l14-14H120.945z"), scaleMat);
        } else if (iconType == 2) {
            // 心形
            iconPath.addPath(SvgPathParser.parse("M83.999,63.67c0,0-9.626-12.352-23.833-8.842C45.969,58.341,42.447,72.71,46.674,83.946C50.897,95.182,83.999,122,83.999,122s33.064-26.818,37.296-38.054c4.223-11.236,0.895-25.816-13.312-29.327C93.778,51.109,83.999,63.67,83.999,63.67z"), scaleMat);
        } else {
            iconPath.addPath(SvgPathParser.parse("M26,8L26,23L34,23L23.5,33L13,23L21,23L21,8C21,6.62 22.12,5.5 23.5,5.5C24.88,5.5 26,6.62 26,8ZM42,32.87L42,32.87L42,21.05L42,38.25C42,40.32 40.33,42 38.25,42L32,42L9.75,42C7.68,42 6,40.31 6,38.25L6,21.05L6,32.87L6,32.87C6.07,31.83 6.94,31 8,31C9.06,31 9.93,31.83 10,32.87L10,32.87L10,36.12C10,37.16 10.84,38 11.88,38L36.12,38C37.16,38 38,37.16 38,36.12L38,32.87L38,32.87C38.07,31.83 38.94,31 40,31C41.06,31 41.93,31.83 42,32.87z"), scaleMat);
            // Half of 48 path units at the current scale. drawIcon subtracts it from the canvas
            // centre so the type 3 path is centred; at scale 0.5 it is 12.
            offsetX = scale * 48 / 2;
            offsetY = scale * 48 / 2;
        }
    }

    private void drawIcon(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.concat(transform);
        switch (iconType) {
            case 1:
                canvas.drawPath(iconPath, iconPaint);
                break;
            case 2:
                // The type 2 icon is filled with iconPaint while the press animation runs, and
                // otherwise outlined with the stroke-style progressPaint.
                canvas.drawPath(iconPath, startTime > 0 ? iconPaint : progressPaint);
                break;
            case 3:
                canvas.translate(canvas.getWidth() / 2 - offsetX, canvas.getHeight() / 2 - offsetY);
                canvas.drawPath(iconPath, iconPaint);
                break;
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 环的外圆
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // The radius of the largest circle that fits. The ring is drawn half a stroke inside it so
        // the stroke is not clipped. For example, a 100 x 80 view gives d = 40 and a ring radius
        // of 39.25 at a 1.5 px stroke.
        float d = Math.min(w, h) / 2;
        canvas.drawCircle(w / 2, h / 2, d - ringStrokeWidth / 2, ringPaint);
        // 填充的内圆
        float r = d - ringStrokeWidth;
        if (state == 1) {
                long drawTimeMillis = AnimationUtils.currentAnimationTimeMillis() - startTime;
                if (drawTimeMillis <= 200) {
                    // Over the first 200 ms, CycleInterpolator(0.5) rises and falls once, so alpha
                    // goes from 0.4 to 0.7 and back to 0.4 of 255. At 100 ms this is round(178.5)
                    // = 179.
                    int alphaValue = Math.round(255 * (0.4f + 0.3f * pulseInterpolator.getInterpolation(drawTimeMillis * 1.0f / 200)));
                    int color = alphaValue << 24 | 0x000000;
                    fillPaint.setColor(color);
                } else {
                    fillPaint.setColor(0x66 << 24);
                }
                canvas.drawCircle(w / 2, h / 2, r, fillPaint);
                // CycleInterpolator(1) runs one full sine cycle over 400 ms. The icon scale goes 1
                // to 0.8 at 100 ms, 1.2 at 300 ms, and back to 1, about the point (d, d).
                float scaleValue = 1 - 0.2f * scaleInterpolator.getInterpolation(drawTimeMillis * 1.0f / 400);
                transform.setScale(scaleValue, scaleValue, d, d);
                // Once 400 ms have passed, the view returns to the idle state and endAction runs.
                // The invalidate below still posts one more frame, which draws state 0.
                if (drawTimeMillis >= 400) {
                    startTime = 0;
                    state = 0;
                    transform.reset();
                    if (endAction != null) {
                        endAction.run();
                    }
                }
                ViewCompat.postInvalidateOnAnimation(PinWheelButton.this);
        } else if (state == 0) {
            fillPaint.setColor(0x66 << 24);
                canvas.drawCircle(w / 2, h / 2, r, fillPaint);
                transform.reset();
        }else if (state == 2){
            // progress is taken as a percentage. For progress 25, the start is 0° and the sweep is
            // 270°, so the disc covers from 3 o'clock clockwise to 12 o'clock and the first
            // quarter is left open. At 100 the sweep is 0 and no disc is drawn.
            float startAngle =  progress*360/100.0f-90f;
            float sweepAngle = 360.0f-progress*360/100.0f;
            RectF rect = new RectF(w/2-r,h/2-r,w/2+r,h/2+r);
            canvas.drawArc(rect,startAngle,sweepAngle,true, fillPaint);

        }
        drawIcon(canvas);
    }


    public void setProgress(int progress) {
        this.state =2;
        this.progress = progress;
        ViewCompat.postInvalidateOnAnimation(PinWheelButton.this);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The loading field is only stored; loading disables the button so it ignores clicks.
        setEnabled(!loading);
    }
}
