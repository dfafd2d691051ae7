/*
 * LinearLayout that paints two effects beneath its children. One is an expanding, fading circle
 * driven by setFraction. The other is a stroked rectangle around the bounds, whose alpha comes
 * from setHlAlpha. Each setter switches its effect on and schedules a frame, and the shown code
 * never sets either flag back to false.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RippleView extends LinearLayout {
	private float fraction;
	private boolean rippling;
	private boolean highlighting;
	private int rippleColor;
	private int highlightAlpha;
	private Paint ripplePaint = new Paint();
	private Paint highlightPaint = new Paint();
	
	public RippleView(Context context) {
		this(context, null);
	}
	
	public RippleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(20);
		highlightPaint.setColor(0xCC3488EB);
		rippleColor = 0xCC3488EB;
	}

	public void setHlAlpha(int alpha) {
		this.highlightAlpha = alpha;
		this.highlighting = true;
		ViewCompat.postInvalidateOnAnimation(this);
	}
	
	public void setFraction(float fraction) {
		this.fraction = fraction;
		this.rippling = true;
		ViewCompat.postInvalidateOnAnimation(this);
	}
	
	public float getFraction() {
		return fraction;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (rippling) {
			// The circle is centred two-thirds across and halfway down; its full radius is the
			// larger of those offsets, scaled by fraction.
			float centerX = getWidth() * 2 / 3f;
			float centerY = getHeight() / 2f;
			float bigRadius = Math.max(centerX, centerY);
			// Alpha fades linearly: at fraction 0.25 it is 75% of the ripple colour's alpha byte,
			// and at 1 it is 0.
			int rippleAlpha = Math.round((0xff & (rippleColor >>> 24)) * (1 - fraction));
			int color = ripplePaint.getColor();
			ripplePaint.setColor((rippleAlpha << 24) | (rippleColor & 0x00ffffff));
			canvas.drawCircle(centerX, centerY, bigRadius * fraction, ripplePaint);
			// Restoring the colour keeps the paint unchanged between frames.
			ripplePaint.setColor(color);
		}
		
		if (highlighting) {
			int color = highlightPaint.getColor();
			// Only the alpha byte is replaced, keeping the configured RGB; the 20 px stroke is
			// centred on the edge, so half of it falls outside the bounds.
			highlightPaint.setColor((color & 0x00ffffff) | (highlightAlpha << 24));
			canvas.drawRect(0, 0, getWidth(), getHeight(), highlightPaint);
			highlightPaint.setColor(color);
		}
		
		// The effects are drawn before the children, so the children cover them.
		super.dispatchDraw(canvas);
	}
}
