/*
 * Walks a view tree depth first. Each view has its animation cleared and its background's callback
 * detached. Then an ImageView drops its drawable, a TextureView drops its surface listener, or a
 * ViewGroup has each child released the same way.
 */
package com.cmcm.livelock.util;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of what a view tree holds (animations, images, callbacks) when its screen is destroyed.
 */
public class ViewReleaser {

    public static void release(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        if (view.getBackground() != null) {
            // Detaching the callback stops the drawable from referring back to the view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof TextureView) {
            ((TextureView) view).setSurfaceTextureListener(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                release(group.getChildAt(i));
            }
        }
    }
}
