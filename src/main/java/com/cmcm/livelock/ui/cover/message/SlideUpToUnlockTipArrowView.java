/*
 * Draws a vertical stack of copies of one arrow bitmap, each with its own alpha that rises and
 * falls every frame, so brightness appears to travel along the stack. Count, drawable and spacing
 * come from styled attributes. The bitmap is decoded on attach and recycled on detach, and
 * measuring and drawing skip it while it is absent.
 */
package com.cmcm.livelock.ui.cover.message;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.livelock.Attrs;
import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;

public class SlideUpToUnlockTipArrowView extends View {

    Bitmap arrowBitmap;
    private int arrowSpacing = -8;
    private int[] alphas;
    private Paint paint;
    private boolean animating = true;
    private int arrowCount = 3;
    private int drawableId;
    private int offsetDp;

    public SlideUpToUnlockTipArrowView(Context context) {
        this(context, null);
    }

    public SlideUpToUnlockTipArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUpToUnlockTipArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This value is overwritten a few lines below by the styled offset, whose default is the
        // same -5 dp.
        arrowSpacing = ActivityLauncher.dpToPx(context, -5);
        paint = new Paint();
        final TypedArray a = context.obtainStyledAttributes(attrs,
                Attrs.FrameRotateStyleable.SlideUpToUnlockTipArrowView);

        // Attributes 0, 1 and 2 give the arrow count (default 3), the drawable (default k7) and
        // the spacing in dp (default -5).
        setCount(a.getInt(0, 3));
        drawableId = a.getResourceId(1, R.drawable.k7);
        offsetDp = a.getInt(2, -5);

        arrowSpacing = ActivityLauncher.dpToPx(context, offsetDp);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        arrowBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
    }

    private void setCount(int count) {

        this.arrowCount = count;

        alphas = new int[count];
        // Three arrows get fixed staggered alphas of 170, 70 and 10; any other count starts at 0,
        // 70, 140 and so on.
        if (count == 3) {

            alphas[0] = 170;
            alphas[1] = 70;
            alphas[2] = 10;
        } else {
            for (int i = 0; i < count; i++) {
                alphas[i] = 70 * i;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (arrowBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The height stacks arrowCount bitmaps with arrowSpacing between them, and a negative
        // spacing overlaps them. For example, three 20 px arrows with -10 px spacing give 40 px
        // plus padding.
        setMeasuredDimension(
                (arrowBitmap.getWidth() + getPaddingLeft() + getPaddingRight()),
                arrowBitmap.getHeight() * arrowCount + arrowSpacing
                        * (arrowCount - 1) + getPaddingTop()
                        + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (arrowBitmap == null || arrowBitmap.isRecycled()) {
            return;
        }
        int top = getPaddingTop();
        // The last array entry is drawn at the top and entry 0 at the bottom.
        for (int i = arrowCount - 1; i >= 0; i--) {
            int alpha = alphas[i];
            // Stored values rise by 6 each frame. Above 255 they are mirrored to 510 minus the
            // value, so a stored 260 draws at 250 and the arrow fades back down.
            if (alpha > 255) {
                alpha = 510 - alpha;
            }
            // At 510 or more the drawn alpha reaches 0 and the stored value restarts at 5, which
            // begins the next rise.
            if (alpha <= 0) {
                alpha = 0;

                alphas[i] = 5;
            } else {
                alphas[i] += 6;
            }

            paint.setAlpha(alpha);

            canvas.drawBitmap(arrowBitmap, getPaddingLeft(), top, paint);
            top += arrowBitmap.getHeight() + arrowSpacing;
        }

        if (animating) {
            // Redraws on the next animation frame, so the alphas step once per frame rather than
            // on a fixed timer.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
