/*
 * Cancels the horizontal slide; pages at negative positions move up by height times position,
 * while the others stay where they are.
 */
package com.cmcm.livelock.ui.cover.widget.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StackTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(final View page, final float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position < 0 ? page.getHeight() * position : 0f);
    }
}
