/*
 * Fills the text of a ThemeTextView with a radial gradient that runs from the text colour to an
 * edge colour. The gradient sweeps across the text every 2000 ms, left to right, or upward when
 * vertical. updateShader builds the gradient from the current text, size and colour. onDraw
 * rebuilds it when isShaderStale sees a change, and the size, edge-colour and direction setters
 * rebuild it too. onDraw always requests another frame, so the sweep continues as long as the view
 * keeps drawing.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class ThemeShaderView extends ThemeTextView {
    /**
     * Start time of the current sweep; 0 means none has started.
     */
    private long startTime;
    private boolean vertical;
    private int viewWidth;
    private int viewHeight;
    /**
     * Kept for the sweep so the glow starts and ends fully outside the view.
     */
    private float gradientRadius;
    private int edgeColor;
    private RadialGradient gradient;
    /**
     * Colour, size and text the gradient was built from, compared by isShaderStale.
     */
    private int shaderTextColor;
    private float shaderTextSize;
    private String shaderText;
    private final Matrix matrix = new Matrix();

    public ThemeShaderView(Context context) {
        this(context, null);
    }

    public ThemeShaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeShaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            // The attribute array and indices are read by reflection, from static fields named
            // after this class plus the _edgeColor and _vertical suffixes. A failure before the
            // colour is read leaves edgeColor at 0 rather than the attribute default.
            Class style = getStyleableClass(context);
            String clsName = ThemeShaderView.class.getSimpleName();
            Field style1 = style.getField(clsName);
            TypedArray attributes = context.obtainStyledAttributes(attrs, (int[]) style1.get(null));
            Field edgeColorField = style.getField(clsName + "_edgeColor");
            edgeColor = attributes.getColor( edgeColorField.getInt(null), 0x33000000);
            Field verticalField = style.getField(clsName + "_vertical");
            vertical = attributes.getBoolean(verticalField.getInt(null), false);
            attributes.recycle();
        } catch (NoSuchFieldException e) {
            // ignore
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setEdgeColor(int edgeColor) {
        if (this.edgeColor != edgeColor) {
            this.edgeColor = edgeColor;
            // Before the first layout there is no size yet; onSizeChanged builds the shader then.
            if (viewWidth > 0 && viewHeight > 0) {
                updateShader();
                invalidate();
            }
        }
    }

    public void setVertical(boolean vertical) {
        if (this.vertical != vertical) {
            this.vertical = vertical;
            if (viewWidth > 0 && viewHeight > 0) {
                updateShader();
                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (viewWidth > 0 && viewHeight > 0) {
            updateShader();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A current gradient is reused, otherwise it is rebuilt. If rebuilding fails because the
        // text is empty, no translation is set but another frame is still requested.
        if ((gradient != null && !isShaderStale()) || updateShader()) {
            long time = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = time;
            }
            // Example: 500 ms into a sweep on a 100 px wide view with radius 30 gives x = 500 ×
            // 160 / 2000 − 30 = 10.
            int offset = (int) (time - startTime);
            // The restart takes effect from the next frame; this frame still uses the offset of
            // 2000 or more.
            if (offset >= 2000) {
                startTime = time;
            }
            if (vertical) {
                // Vertical moves from viewHeight + radius at offset 0 up to −radius at 2000 ms.
                matrix.setTranslate(0, (viewHeight -
                        (offset * (viewHeight + gradientRadius * 2) / 2000f - gradientRadius)));
            } else {
                matrix.setTranslate((offset * (viewWidth + gradientRadius * 2) / 2000f - gradientRadius), 0);
            }
            gradient.setLocalMatrix(matrix);
        }
        super.onDraw(canvas);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private boolean updateShader() {
        boolean result = false;
        Paint paint = getPaint();
        if (paint != null) {
            CharSequence text = getText();
            int length = text != null ? text.length() : 0;
            if (length != 0) {
                float width, cx, cy;
                if (vertical) {
                    // The band is the first character's width when vertical and the text size
                    // otherwise; the radius is three times the band, so 14 px text gives 42.
                    width = paint.measureText(text, 0, 1);
                } else {
                    width = getTextSize();
                }
                float radius = width * 3;
                // The centre sits half a band in, across the sweep direction, and at 0 along it;
                // the local matrix then moves it.
                cx = vertical ? (width / 2) : 0;
                cy = vertical ? 0 : width / 2;
                gradientRadius = radius;
                shaderTextColor = getTextColors().getDefaultColor();
                shaderTextSize = getTextSize();
                shaderText = text.toString();
                gradient = new RadialGradient(cx, cy, radius,
                        getTextColors().getDefaultColor(), edgeColor, Shader.TileMode.CLAMP);
                // Putting the shader on the view's own paint makes the normal text drawing use it.
                paint.setShader(gradient);
                result = true;
            }
        }
        return result;
    }

    private boolean isShaderStale() {
        // A change to the default text colour, the size or the text marks the gradient stale;
        // edge-colour and direction changes are handled by their setters instead.
        return getTextColors().getDefaultColor() != shaderTextColor
                || getTextSize() != shaderTextSize
                || !TextUtils.equals(getText(), shaderText);
    }
}
