/*
 * Image view whose height follows its width. onMeasure replaces the height spec with an exact size
 * equal to the width divided by the ratio attribute, which defaults to 1, giving a square.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.Attrs;

public class RatioImageView extends VolleyImageView {
	private final float ratio;

	public RatioImageView(Context context) {
		this(context, null);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, Attrs.FrameRotateStyleable.RatioImageView);
		ratio = array.getFloat(0, 1);
		array.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: width 300 px with ratio 1.5 gives an exact height of 200 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				(int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY));
	}
}
