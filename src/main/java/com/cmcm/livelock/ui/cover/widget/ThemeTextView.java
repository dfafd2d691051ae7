/*
 * A TextView that loads a custom typeface and an align flag from styled attributes it finds by
 * reflection. It can shift its drawn text to even out the vertical space, and it can cut its text
 * out of its background when the text colour is fully transparent. onMeasure computes the baseline
 * shift that onDraw applies, and applyTextMask runs again on every size or text change.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cmcm.livelock.Attrs;
import com.cmcm.livelock.ui.cover.TypefaceManager;

public class ThemeTextView extends TextView{

	/**
	 * A copy of the text paint set to DST_OUT, built on the first mask pass and reused afterwards.
	 */
	private Paint maskPaint;
	/**
	 * The background as it was before the first mask pass, kept so that later passes cut from it
	 * and not from a bitmap that is already cut.
	 */
	private Drawable cachedBackground;
	private float baselineOffset;
	/**
	 * 是否修复对齐问题
	 */
	private boolean fixAlign;
	private Rect textBounds = null;

	public ThemeTextView(Context context) {
		this(context, null);
	}

	public ThemeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThemeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		try {
			// The styleable class must expose an int[] field named after this class, plus index
			// fields with the _fontPath and _fixAlign suffixes, following the R.styleable naming
			// pattern.
			Class styleable = getStyleableClass(context);

			String clzName = ThemeTextView.class.getSimpleName();
			int[] attrsInt = (int[]) styleable.getField(clzName).get(null);

			TypedArray a = context.obtainStyledAttributes(attrs, attrsInt);
			String fontname = a.getString(styleable.getField(clzName + "_fontPath").getInt(null));

			this.fixAlign = a.getBoolean(styleable.getField(clzName + "_fixAlign").getInt(null), false);

			a.recycle();

			if (fontname != null) {
				setTypeface(fontname);
			}

		} catch (NoSuchFieldException ex) {
			/** 没有自定义属性，直接跳过  */
		} catch (Throwable e) {
		}

	}
	/**
	 * 加载字体
	 */
	public Typeface loadTypeface(String fontname) {
		return TypefaceManager.getTypeface(getContext(), fontname);
	}

	public void setTypeface(String fontPath) {
		setTypeface(loadTypeface(fontPath));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (baselineOffset != 0f) {
			canvas.translate(0, baselineOffset);
		}

		super.onDraw(canvas);
		if (baselineOffset != 0f) {
			canvas.translate(0, -baselineOffset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 如果 fixAlign 标志位为 true，并且 Gravity 为 CENTER_VERTICAL，自动修正上下留白的问题。
		if (fixAlign) {
			int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			if (gravity == Gravity.CENTER_VERTICAL) {
				CharSequence text;
				Paint paint = getPaint();
				if (paint != null && (text = getText()) != null) {
					if (textBounds == null) {
						textBounds = new Rect();
					}

					int h = getMeasuredHeight();
					Rect bounds = textBounds;
					// getLineBounds returns the first line's baseline; the same Rect is then
					// reused to hold the tight bounds of the text.
					float topY = getLineBounds(0, bounds);
					paint.getTextBounds(text.toString(), 0, text.length(), bounds);
					// offset is the space above the glyphs and offset2 the space below the
					// baseline. For example, height 100, baseline 70 and glyph height 30 give 40
					// and 30, so the text moves up by 5; when the space above is not larger, there
					// is no shift.
					float offset = topY - bounds.height();
					float offset2 = h - topY;
					offset2 = offset > offset2 ? (offset2 - offset) / 2f : 0f;
					baselineOffset = offset2;
					return;
				}
			}
		}
		// Every other case clears any shift left by an earlier measure.
		baselineOffset = 0;
	}

	// 文字颜色为透明时，将文字从背景中镂空。
	protected void applyTextMask() {
		int width = getWidth(), height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		// Only a colour of exactly 0 triggers the mask; the pass ends by setting the colour back
		// to transparent, so later calls pass this check again.
		if (getCurrentTextColor() != 0) {
			return;
		}

		if (cachedBackground == null) {
			cachedBackground = getBackground();
		}

		final Drawable backgroud = cachedBackground;
		if (backgroud == null) {
			return;
		}

		try {
			Bitmap layer1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas1 = new Canvas(layer1);

			backgroud.setBounds(0, 0, width, height);
			backgroud.draw(canvas1);

			Bitmap layer2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// Drawing the view with no background and opaque black text yields a layer that holds
			// only the shape of the text.
			setBackgroundDrawable(null);
			setTextColor(Color.BLACK);

			this.draw(new Canvas(layer2));

			if (maskPaint == null) {
				maskPaint = new Paint(getPaint());
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			}

			// DST_OUT erases the background pixels wherever the text layer is opaque, which leaves
			// holes shaped like the text.
			canvas1.drawBitmap(layer2, 0f, 0f, maskPaint);
			setBackgroundDrawable(new BitmapDrawable(getResources(), layer1));
			setTextColor(Color.TRANSPARENT);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		applyTextMask();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);

		applyTextMask();
	}

	/**
	 * 返回 styleable 属性所在的类
	 */
	public static Class getStyleableClass(Context context) throws ClassNotFoundException {
		// In the app's own package the attributes come from Attrs.FrameRotateStyleable; any other
		// host package's generated R$styleable class is loaded through its class loader.
		String pakname = context.getPackageName();
		if ("com.cmcm.livelock".equals(pakname)) {
			return Attrs.FrameRotateStyleable.class;
		}
		else {
			return context.getClassLoader().loadClass(pakname + ".R$styleable");
		}
	}
}
