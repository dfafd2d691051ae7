package com.cmcm.livelock.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.extra.VolleyImageView;

/**
 * Network image that fills the view's width. The picture is taken as scaledWidth x scaledHeight
 * (the size its video is shown at); with position type 0 it is shown from its top, otherwise the
 * middle part is shown (the video is cropped).
 */
public class ClipedImageView extends VolleyImageView {

    private int scaledWidth;
    private int scaledHeight;
    private int positionType;
    private final Matrix drawMatrix = new Matrix();

    public ClipedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setScaledWidth(int width) {
        scaledWidth = width;
        updateMatrix();
    }

    public void setScaledHeight(int height) {
        scaledHeight = height;
        updateMatrix();
    }

    public void setPositionType(int type) {
        positionType = type;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // The picture stands for a frame of scaledWidth x scaledHeight: stretch it to that aspect.
        float aspect = (scaledWidth > 0 && scaledHeight > 0) ? scaledHeight / (float) scaledWidth : dh / (float) dw;
        float sx = viewWidth / (float) dw;
        float sy = viewWidth * aspect / dh;
        float shownHeight = dh * sy;
        float dy = positionType == 0 ? 0 : (viewHeight - shownHeight) / 2f;
        drawMatrix.setScale(sx, sy);
        drawMatrix.postTranslate(0, Math.round(dy));
        setImageMatrix(drawMatrix);
    }
}
