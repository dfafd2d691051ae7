/*
 * TextureView that center-crops its video with a transform set in onSizeChanged, keeping the
 * video's aspect ratio while covering the whole view; setVideoSize has to come before sizing, as
 * it does not recompute the transform.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class CustomTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public CustomTextureView(Context context) {
        super(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float widthRatio = videoWidth * 1.0f / w;
        float heightRatio = videoHeight * 1.0f / h;
        // Example: a 1920x1080 video in a 1000x1000 view gives ratios 1.92 and 1.08, max = 0.926,
        // and scales 1.78 and 1.0, so the height fills and the sides are cropped evenly around the
        // center pivot.
        float max = Math.max(1 / widthRatio, 1 / heightRatio);
        int pivotPointX = w / 2;
        int pivotPointY = h / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(widthRatio*max, heightRatio*max, pivotPointX, pivotPointY);
        setTransform(matrix);//最后记得把matrix设置给我们的vedioView
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
