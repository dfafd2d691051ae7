/*
 * Stand-in for the vendor's Volley add-on (com.android.volley.extra): an ImageView that shows the
 * image at a URL or local path through the loader h. While loading, on failure and for a null URL
 * it shows the default image (none: empty).
 */
package com.android.volley.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

public class VolleyImageView extends ImageView {

    private String url;
    private int defaultImageResId;
    private Drawable defaultImageDrawable;

    public VolleyImageView(Context context) {
        super(context);
    }

    public VolleyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String imageUrl) {
        url = imageUrl;
        showDefaultImage();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Before layout the screen size bounds the decode.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = getWidth() > 0 ? getWidth() : metrics.widthPixels;
        int height = getHeight() > 0 ? getHeight() : metrics.heightPixels;
        final String requested = imageUrl;
        h.a(getContext()).a(imageUrl, width, height, getScaleType(), new h.a_2() {
            @Override
            public void a(Bitmap bitmap) {
                if (TextUtils.equals(requested, url)) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void a(Throwable error) {
                Log.w("VolleyImageView", "image load failed: " + requested + ": " + error);
            }
        });
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        if (TextUtils.isEmpty(url)) {
            showDefaultImage();
        }
    }

    public void setDefaultImageDrawable(Drawable drawable) {
        defaultImageDrawable = drawable;
        if (TextUtils.isEmpty(url)) {
            showDefaultImage();
        }
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageDrawable(defaultImageDrawable);
        }
    }
}
