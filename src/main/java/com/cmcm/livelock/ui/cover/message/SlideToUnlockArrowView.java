/*
 * Draws an animated line of dots ending in an arrow bitmap, laid out to the right or upward as a
 * styled attribute chooses. Sizes are fixed dp values converted at construction. The bitmap is
 * decoded on attach and recycled on detach, and the fixed size is used for measuring only while
 * the bitmap exists. Each draw gives every item an alpha from a table shifted by animationOffset,
 * then advances the offset and schedules the next frame 100 ms later while animating is true.
 */
package com.cmcm.livelock.ui.cover.message;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.livelock.Attrs;
import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;

public class SlideToUnlockArrowView extends View {

    Bitmap arrowBitmap;

    enum Direction {
        RIGHT,
        UP,
    }

    private int arrowLength;
    private int arrowThickness;
    private Paint paint;
    private int[] alphaSteps;
    private Direction direction;
    private Rect bounds;
    private int dotRadius;
    private int dotCount = 5;
    /**
     * Starts as a dp value and is replaced by its pixel value in initDefaults, so it must be
     * converted exactly once.
     */
    private int dotSpacing = 6; // dp
    private int animationOffset;
    private boolean animating = true;

    public SlideToUnlockArrowView(Context context) {
        this(context, null);
    }

    public SlideToUnlockArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideToUnlockArrowView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                Attrs.FrameRotateStyleable.SlideToUnlockArrowView);
        // Attribute index 0: a value of 1 selects UP, and every other value, including the default
        // 0, selects RIGHT.
        direction = parseDirection(a.getInt(0, 0));
        a.recycle();

        initDefaults(context);
    }

    private Direction parseDirection(int i) {
        Direction dir = Direction.RIGHT;
        switch (i) {
            case 1:
                dir = Direction.UP;
                break;
        }
        return dir;
    }

    private void initDefaults(final Context context) {
        // In dp the default items fill the length exactly: with 5 items, a 2 dp radius and 6 dp
        // spacing, the last item starts at 4 × 10 = 40 dp and is 12 dp wide, so it ends at 52 dp.
        arrowLength = ActivityLauncher.dpToPx(context, 52);
        arrowThickness = ActivityLauncher.dpToPx(context, 12);
        dotRadius = ActivityLauncher.dpToPx(context, 2);
        dotSpacing = ActivityLauncher.dpToPx(context, dotSpacing);
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        bounds = new Rect();
        animationOffset = 0;
        // The alpha table has 13 entries whatever count is passed; only dotCount follows the
        // argument.
        setCount(5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bitmap exists only while the view is attached, and each attach decodes a fresh copy.
        arrowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.k8);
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
        this.dotCount = count;
        alphaSteps = new int[]{0xff, 0xe1, 0xaf, 0x7d, 0x4b, 0x19,
                0x19, 0x19, 0x19, 0x19, 0x19, 0x19, 0x19};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before attach the bitmap is null and the default measurement applies. After attach the
        // size is arrowLength by arrowThickness, swapped for UP, plus padding.
        if (arrowBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width, height;
            if (Direction.RIGHT == direction) {
                width = arrowLength;
                height = arrowThickness;
            } else {
                width = arrowThickness;
                height = arrowLength;
            }
            setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                    height + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cycles = alphaSteps.length;
        for (int i = dotCount - 1; i >= 0; i--) {
            // Each item reads one table step further than the item after it, and the offset shifts
            // the whole pattern one step per frame. For example, with 5 items and offset 0, item 3
            // reads index 1 and item 0 reads index 4.
            int index = (dotCount - 1 - i + animationOffset) % cycles;
            if (i == dotCount - 1) {
                // The arrow's index is halved, so offset 3 gives 3 / 2 = 1. It therefore moves
                // through the table at half speed and never reads past index 6.
                index = index / 2;
            }
            paint.setAlpha(alphaSteps[index]);
            int left, top, right, bottom, cx, cy;
            if (Direction.RIGHT == direction) {
                // Item i sits i steps of 2 × dotRadius + dotSpacing from the left edge, so the
                // arrow, the last index, is rightmost.
                left = getPaddingLeft() + (dotRadius * 2 + dotSpacing) * i;
                top = getPaddingTop();
                right = left + arrowThickness;
                bottom = top + arrowThickness;
                cx = left + dotRadius;
                cy = top + arrowThickness / 2;
            } else {
                // For UP the order is reversed: the arrow's bottom is paddingTop + arrowThickness,
                // which puts it on top, and lower indices move down.
                bottom = getPaddingTop() + arrowThickness
                        + (dotRadius * 2 + dotSpacing) * (dotCount - 1 - i);
                top = bottom - arrowThickness;
                left = getPaddingLeft();
                right = left + arrowThickness;
                cx = left + arrowThickness / 2;
                cy = bottom - dotRadius;
            }
            if (i == dotCount - 1) {
                // The arrow is scaled into an arrowThickness square; when the bitmap is missing or
                // recycled, its slot is left blank rather than drawn as a dot.
                bounds.set(left, top, right, bottom);
                if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
                    canvas.drawBitmap(arrowBitmap, null, bounds, paint);
                }
            } else {
                canvas.drawCircle(cx, cy, dotRadius, paint);
            }
        }
        // Each draw schedules the next one, so the animation runs only while the view keeps being
        // drawn.
        if (animating) {
            animationOffset++;
            postInvalidateDelayed(100);
        }
    }

}
