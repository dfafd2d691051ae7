/*
 * After creation, moves the first decor child into a SwipeBackLayout that takes its place in the
 * decor. The layout lets a ViewDragHelper move the content only when a drag starts at the left
 * edge. On release, the content settles either back to 0 or off to the right. When settling ends
 * off-screen, the activity finishes with no exit animation.
 */
package com.cmcm.livelock.ui.widget.swipeback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Activity that the user closes by dragging its content from the left edge to the right.
 */
public class SwipeBackActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // Skips a window with no content and makes a second call harmless once the wrap is in
        // place.
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeBackLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeBackLayout layout = new SwipeBackLayout(this);
        layout.addView(content);
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves its only child with an edge drag; a drag past a third of the width (or a fling) closes
     * the activity.
     */
    private class SwipeBackLayout extends FrameLayout {
        private final ViewDragHelper dragHelper;
        private boolean finishing;

        SwipeBackLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Direct touches never capture the child; only onEdgeDragStarted does, so
                    // drags that start elsewhere are left to the content.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (getChildCount() > 0) {
                        dragHelper.captureChildView(getChildAt(0), pointerId);
                    }
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    // A non-zero range lets the helper count horizontal moves as drags.
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Keeps the content between its rest position and one full width to the right.
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    // On a 1080px-wide layout, a release past 360px closes the activity. A
                    // rightward fling faster than eight times the helper's minimum velocity also
                    // closes it.
                    boolean close = child.getLeft() > getWidth() / 3
                            || xvel > dragHelper.getMinVelocity() * 8;
                    // Read by computeScroll once the settle animation has ended.
                    finishing = close;
                    dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                    invalidate();
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepting lets an edge drag take over touches that began on child views.
            return dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            // Returning true keeps the gesture coming here, so the helper sees every move.
            return true;
        }

        @Override
        public void computeScroll() {
            // Drives the settle on each frame. finish is called only after settling stops and the
            // release chose to close.
            if (dragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            } else if (finishing && !isFinishing()) {
                finish();
                // No transition is played, because the content has already slid away.
                overridePendingTransition(0, 0);
            }
        }
    }
}
