/*
 * Turns the pager's horizontal slide into a vertical one. X translation cancels the slide, Y
 * shifts by height times position, and alpha falls linearly to zero at ±1 (0.5 at position 0.5).
 */
package com.cmcm.livelock.ui.cover.widget.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(final View page, final float position) {
        page.setAlpha(position <= 0.0F && position >= -1F ? position + 1F : position >= 0.0F && position <= 1F ? 1.0F - position : 0.0F);
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
