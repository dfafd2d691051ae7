/*
 * Process-wide holder of one guide overlay shown inside a static container. dismiss detaches the
 * overlay's outer view, optionally animating it out. It also restores a transparent container
 * background if the overlay had set its own, then forgets the guide. The click listener routes
 * taps into an animated dismiss.
 */
package com.cmcm.livelock.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.ui.cover.base.CoverAnimationHolder;

public class GuideOverlayManager {

    private boolean hasOwnBackground;
    private CoverAnimationHolder guide;
    private View guideView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasGuide()) {
                dismiss(true);
            }
        }
    };

    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile GuideOverlayManager instance;
    public static ViewGroup container;

    public static GuideOverlayManager getInstance() {
        if (instance == null) {
            synchronized (GuideOverlayManager.class) {
                if (instance == null) {
                    instance = new GuideOverlayManager();
                }
            }
        }

        return instance;
    }

    /**
     * Drops the singleton and the container together; when no instance exists yet, the container
     * is left as it is.
     */
    public static void reset() {
        if (instance != null) {
            instance = null;
            container = null;
        }
    }

    public static void setContainer(ViewGroup group) {
        container = group;
    }

    public boolean hasGuide() {
        return guide != null;
    }

    public boolean dismiss(boolean animate) {
        // Returns false and changes nothing when there is no guide, or when the container was
        // never set or was reset.
        if (guide != null && container != null) {
            container.clearChildFocus(guideView);
            guide.cancelAnimation();

            // The guide view sits inside an outer wrapper, and that wrapper is what gets removed
            // from the container.
            View outerView = (View) guideView.getParent();
            if (animate) {
                outerView.setAnimation(guide.createAnimation());
            }
            container.removeView(outerView);
            if (hasOwnBackground) {
                hasOwnBackground = false;
                container.setBackgroundColor(0);
            }

            guide = null;
            guideView = null;

            return true;
        }

        return false;
    }
}
