/*
 * Estimates what fraction of a player's video view shows on screen, using the parent view only to
 * decide whether any of it counts as visible.
 */
package com.cmcm.livelock.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

import com.cmcm.livelock.bean.VideoPlayer;

public class VideoVisibility {

    public static float visibleFraction(VideoPlayer player, ViewParent parent) {
        if (player.getVideoView() == null) {
            throw new IllegalArgumentException("Player must have a valid VideoView.");
        }
        float widthAndHeight;
        final Rect pr;
        final Rect nr;
        Rect nullableParentRect = getParentRect(parent);

        pr = getPlayerRect(player);
        nr = nullableParentRect;

        final float visibilePer;
        // contains or intersect must succeed for a nonzero result; intersect also shrinks nr, but
        // the area below comes from pr, the view's own visible rect. Example: a 200x100 view
        // showing 200x50 gives 10000 / 20000 = 0.5.
        if (nr != null && (nr.contains(pr) || nr.intersect(pr))) {
            widthAndHeight = (float) (pr.width() * pr.height());
            float total = (float) (player.getVideoView().getWidth() * player.getVideoView().getHeight());
            // A view with no size yet counts as fully visible.
            visibilePer = total <= 0 ? 1 : widthAndHeight / total;

        } else {
            visibilePer = 0;
        }

        return visibilePer;
    }

    private static Rect getPlayerRect(VideoPlayer player) {
        Rect rect = new Rect();
        player.getVideoView().getGlobalVisibleRect(rect, new Point());
        return rect;
    }

    @Nullable
    private static Rect getParentRect(ViewParent parent) {
        // A null or non-View parent gives null, which makes visibleFraction return 0.
        if (parent != null && parent instanceof View) {
            Rect rect = new Rect();
            ((View) parent).getGlobalVisibleRect(rect, new Point());
            return rect;
        } else {
            return null;
        }
    }

}
