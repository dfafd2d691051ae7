/*
 * Same vertical paging and linear fade as the default transformer, plus shrinking of the page as
 * it moves toward negative positions.
 */
package com.cmcm.livelock.ui.cover.widget.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutTransformer implements ViewPager.PageTransformer {
    /**
     * Floor for the shrink, so a page never drops below 90% of its size.
     */
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(final View page, final float position) {
        final int pageWidth = page.getWidth();
        final int pageHeight = page.getHeight();

        page.setAlpha(position <= 0.0F && position >= -1F ? position + 1F : position >= 0.0F && position <= 1F ? 1.0F-position : 0.0F);

        // Only pages strictly between -1 and 0 shrink. Position -0.05 gives scale max(0.9, 0.95) =
        // 0.95, while -0.5 already reaches the 0.9 floor.
        if (position > -1 && position < 0) {
            // Modify the default slide transition to shrink the page as well
            final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            final float vMargin = pageHeight * (1 - scaleFactor) / 2;
            final float hMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                page.setTranslationX(hMargin - vMargin / 2);
            } else {
                page.setTranslationX(-hMargin + vMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // Pages keep the last scale set on them, so any page outside (-1, 0) must be restored
            // to full size.
            page.setScaleX(1f);
            page.setScaleY(1f);
        }

        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
