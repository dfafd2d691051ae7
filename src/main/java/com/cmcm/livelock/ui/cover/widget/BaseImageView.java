/*
 * Keeps a reference to the Bitmap behind the current image and draws that bitmap itself. Each
 * image setter records the bitmap when the image is a BitmapDrawable, and null otherwise. onDraw
 * paints the recorded bitmap through the image matrix inside the padding. It falls back to the
 * platform drawing when there is no bitmap or no matrix, and draws nothing once the bitmap is
 * recycled.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {
    private Bitmap currentBitmap;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        currentBitmap = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Any drawable that is not a BitmapDrawable, including null, clears the reference, so
        // onDraw takes the platform path.
        currentBitmap = extractBitmap(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The drawable is read back from the view after the platform call has resolved the
        // resource or URI.
        currentBitmap = extractBitmap(getDrawable());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        currentBitmap = extractBitmap(getDrawable());
    }

    private Bitmap extractBitmap(Drawable drawable){
        return (drawable != null && drawable instanceof BitmapDrawable)
                ? ((BitmapDrawable)drawable).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentBitmap == null) {
            super.onDraw(canvas);
        }else{
            // A recycled bitmap leads to no drawing at all, since both drawBitmap and the platform
            // path are skipped.
            if (!currentBitmap.isRecycled()) {
                Matrix imageMatrix = getImageMatrix();
                if (imageMatrix == null) {
                    super.onDraw(canvas);
                } else {
                    final int saveCount = canvas.getSaveCount();
                    canvas.save();

                    // Moves the origin to the content area so the image matrix, which is relative
                    // to the padded area, lines up with the platform drawing.
                    canvas.translate(getPaddingLeft(), getPaddingTop());

                    if (!currentBitmap.isRecycled()) {
                        canvas.drawBitmap(currentBitmap, imageMatrix, null);
                    }
                    // Restoring to the count taken before save undoes the translation, even if
                    // further saves were nested.
                    canvas.restoreToCount(saveCount);
                }
            }
        }
    }
}
