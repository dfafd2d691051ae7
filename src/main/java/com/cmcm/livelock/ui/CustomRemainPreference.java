/*
 * Preference row that shows a remain count and an icon, plus a clickable view that asks its
 * listener to add 10. Values set before the row is bound are kept in fields and applied in
 * onBindView; values set afterwards go straight to the bound views. The icon comes either from a
 * bitmap built from the bundled asset "default_video_image.jpg" or from a string passed to
 * loadImageInto. setImageSource leaves at most one of imageAsset and loadedBitmap non-null.
 */
package com.cmcm.livelock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.extra.a_2;
import com.android.volley.extra.j;
import com.android.volley.extra.k;
import com.cmcm.livelock.R;
import com.cmcm.livelock.settings.AppSettings;

import java.io.IOException;
import java.io.InputStream;

/**
 * Custom remain preference.
 *
 */

public class CustomRemainPreference extends Preference {

    private ImageView iconView;
    private TextView valueView;
    private int remainCount;
    private String imageAsset;
    private Bitmap loadedBitmap;
    /**
     * Package-private; SettingsMainFragment sets it through setListener.
     */
    RemainProgressListener listener;

    /**
     * Only this constructor reads the stored progress; the other two start at 0 until
     * setRemainCount is called.
     */
    public CustomRemainPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        remainCount = AppSettings.getInstance().getRemainProgress();
    }

    public CustomRemainPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRemainPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        iconView = (ImageView) view.findViewById(R.id.dt);
        valueView = (TextView) view.findViewById(R.id.du);
        valueView.setText(String.valueOf(remainCount));
        // A pending string source is used first, then a bitmap already built. When both are null,
        // the icon keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(imageAsset)) {
            loadImageInto(iconView, imageAsset);
        } else if (loadedBitmap != null) {
            iconView.setImageBitmap(loadedBitmap);
        }
        // The amount is always 10, and nothing happens when no listener is set.
        // SettingsMainFragment adds it to its progress, capped at 100.
        view.findViewById(R.id.dv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgressAdded(10);
                }
            }
        });
    }

    public void setImageSource(final String image) {
        // An empty string is turned into null so that later isEmpty checks treat both the same
        // way.
        this.imageAsset = TextUtils.isEmpty(image) ? null : image;
        final Bitmap bitmap = decodeAsset(imageAsset);
        // No bitmap results for any name other than the bundled asset, or when building it throws.
        // In that case the string goes to loadImageInto, but only once a view is bound; otherwise
        // onBindView picks it up.
        if (bitmap == null) {
            loadedBitmap = null;
            if (iconView != null) {
                loadImageInto(iconView, imageAsset);
            }
        } else {
            loadedBitmap = bitmap;
            // imageAsset is cleared so onBindView uses loadedBitmap instead of loading the name
            // again.
            imageAsset = null;
            if (iconView != null) {
                iconView.setImageBitmap(bitmap);
            }
        }
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
        if (valueView != null) {
            valueView.setText(String.valueOf(this.remainCount));
        }
    }

    /**
     * Returns non-null only for the exact name "default_video_image.jpg". The asset stream is
     * passed to a_2.a with the target size and CENTER_CROP. Any Throwable is printed and gives
     * null, and the stream is closed in finally.
     */
    private Bitmap decodeAsset(final String asset) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(asset)) {
            return bitmap;
        }

        if ("default_video_image.jpg".equals(asset)) {
            InputStream inputStream = null;
            try {
                inputStream = getContext().getAssets().open(asset);
                bitmap = a_2.a(inputStream, getImageWidth(), getImageHeight(),
                        ImageView.ScaleType.CENTER_CROP, null);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    private int getImageWidth() {
        int width = 0;
        if (iconView != null) {
            width = iconView.getWidth();
        }

        // Uses the view's laid-out width when it is positive. Before layout, or with no bound
        // view, the width is 0, so the R.dimen.c_ pixel size is used.
        return width > 0 ? width : getContext().getResources().getDimensionPixelOffset(R.dimen.c_);
    }

    private int getImageHeight() {
        int height = 0;
        if (iconView != null) {
            height = iconView.getHeight();
        }

        // Same fallback as the width, using R.dimen.c9 when the view has no positive height.
        return height > 0 ? height : getContext().getResources().getDimensionPixelOffset(R.dimen.c9);
    }

    private void loadImageInto(final ImageView view, final String url) {

        j.a(getContext()).a(url, new k() {
            @Override
            public void a(Bitmap bitmap) {
                // Recycled or null bitmaps are not set, so the view keeps its current image.
                if (view != null && bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void a(Throwable error) {
                if (view != null) {
                    // On failure the icon is cleared rather than left showing an earlier image.
                    view.setImageBitmap(null);
                }
            }
        });
    }

    public void setListener(RemainProgressListener listener) {
        this.listener = listener;
    }
}
