/*
 * Gives each icon subclass a default width and height of 24 dp, which DisplayUtil.dpToPx converts
 * to pixels.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

import com.cmcm.livelock.util.DisplayUtil;

public abstract class IconBase extends PathIconDrawable {
    @Override
    protected int getDefaultWidth() {
        return DisplayUtil.dpToPx(24.0F);
    }

    @Override
    protected int getDefaultHeight() {
        return DisplayUtil.dpToPx(24.0F);
    }
}
