/*
 * Draws a row of `count` chevrons, each either the icon-attribute bitmap or a stroked path. Each
 * chevron gets its own alpha counter that rises and falls every frame, so the row pulses. The
 * bitmap or path and the arrow size are set up in onAttachedToWindow and dropped in
 * onDetachedFromWindow, and onMeasure uses that size. Only the three-argument constructor reads
 * attributes: count, icon resource and spacing in dp.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.livelock.Attrs;

public class SlideArrowView extends View {
	private Path arrowPath;
	private int[] alphas;
	private Bitmap arrowBitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean animating = true;
	private int spacing = 5;
	private int arrowWidth;
	private int arrowHeight;
	private int count = 2;
	/**
	 * Field initialisers run before the constructor body, so density is ready when spacing is
	 * converted.
	 */
	private float density = getResources().getDisplayMetrics().density;
	private final int iconRes;

	public SlideArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, Attrs.FrameRotateStyleable.SlideArrowView);
		setCount(a.getInt(0, 2));
		iconRes = a.getResourceId(1, 0);
		// The spacing attribute is in dp with a default of 2, converted to px; this overwrites the
		// field default of 5.
		spacing = Math.round(a.getInt(2, 2) * density);
		a.recycle();
	}
	
	public SlideArrowView(Context context) {
		this(context, null);
	}
	
	public SlideArrowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (iconRes != 0) {
			arrowBitmap = BitmapFactory.decodeResource(getResources(), iconRes);
		} else {
			arrowBitmap = null;
		}
		
		// Without a usable icon, a 6×12 dp open chevron path is built, inset by half the stroke so
		// the round caps stay inside the box.
		if (arrowBitmap == null || arrowBitmap.isRecycled()) {
			arrowWidth = Math.round(6 * density);
			arrowHeight = Math.round(12 * density);
			paint.setColor(0xffffffff);
			paint.setStrokeWidth(density);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			float strokeRadius = paint.getStrokeWidth() / 2;
			arrowPath = new Path();
			arrowPath.moveTo(strokeRadius, strokeRadius);
			arrowPath.lineTo(arrowWidth - strokeRadius, arrowHeight / 2f);
			arrowPath.lineTo(strokeRadius, arrowHeight - strokeRadius);
		} else {
			arrowWidth = arrowBitmap.getWidth();
			arrowHeight = arrowBitmap.getHeight();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bitmap is recycled on detach, and a new one is decoded at the next attach.
		if (arrowBitmap != null) {
			arrowBitmap.recycle();
			arrowBitmap = null;
		}
		arrowPath = null;
	}
	
	public void setCount(int count) {
		this.count = count;
		// The counters start 70 apart, so the arrows pulse out of phase; with count 3 they start
		// at 0, 70 and 140.
		alphas = new int[count];
		for (int i = 0; i < count; i++) {
			alphas[i] = i * 70;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is count arrows plus count−1 gaps plus padding, ignoring the specs; for example 2
		// arrows 6 px wide with 5 px spacing give 17 px plus padding.
		setMeasuredDimension((arrowWidth + spacing) * count - spacing + getPaddingLeft() + getPaddingRight(), arrowHeight + getPaddingTop() +  + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// The loop runs from the last index to the first while placing arrows left to right, so
		// the highest index is drawn leftmost.
		for (int i = count - 1; i >= 0; i--) {
			int alpha = alphas[i];
			// Each counter steps by 5 from 0 to 510, and values above 255 are mirrored back down,
			// for example 300 → 210. When the mirrored alpha reaches 0 the counter restarts at 5.
			alpha = (alpha > 255 ? 510 - alpha : alpha);
			if (alpha == 0) {
				alphas[i] = 5;
			} else {
				alphas[i] += 5;
			}
			paint.setAlpha(alpha);
			if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
				canvas.drawBitmap(arrowBitmap, left, top, paint);
			} else {
				// The path is defined at the origin, so the canvas is shifted to the arrow's slot
				// and back.
				canvas.translate(left, top);
				if (arrowPath != null) {
					canvas.drawPath(arrowPath, paint);
				}
				canvas.translate(-left, -top);
			}
			left = left + spacing + arrowWidth;
		}
		// Requesting the next frame keeps the pulse running.
		if (animating) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
