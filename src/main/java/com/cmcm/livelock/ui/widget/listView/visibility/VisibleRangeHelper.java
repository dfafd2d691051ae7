/*
 * Reports the adapter positions of the first and last children of a RecyclerView that overlap its
 * padded content area. The two public finders share one scan. The scan walks the layout manager's
 * attached children forward or backward and compares each child's decorated edges with the padded
 * start and end on the scrolling axis. A view that scrolls vertically is measured top to bottom,
 * and any other view left to right.
 */
package com.cmcm.livelock.ui.widget.listView.visibility;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VisibleRangeHelper {
        final RecyclerView recyclerView;
        final RecyclerView.LayoutManager layoutManager;
        /**
         * The layout manager is read once here, so the helper keeps whichever manager the view had
         * at creation time.
         */
        VisibleRangeHelper(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            layoutManager = recyclerView.getLayoutManager();
        }
            /**
             * A null view throws at once rather than failing later inside a finder.
             */
            public static VisibleRangeHelper of(RecyclerView recyclerView) {
                if (recyclerView == null){
                    throw new NullPointerException("Recycler View is null");
                }
                return new VisibleRangeHelper(recyclerView);
            }
        /**
         * Passing completelyVisible as false means the first child that overlaps even by one pixel
         * wins. With no children, the scan runs from 0 to 0 and finds nothing, giving NO_POSITION.
         */
        public int findFirstVisiblePosition() {
            View view = findVisibleChild(0, layoutManager.getChildCount(), false, true);
            return view == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(view);
        }

        public int findLastVisiblePosition() {
            // The scan starts at the last child and stops before index -1, so it returns the last
            // overlapping child. With no children it goes from -1 to -1 and finds nothing.
            View view = findVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
            return view != null ? recyclerView.getChildAdapterPosition(view) : RecyclerView.NO_POSITION;
        }

        // Walks the children from fromIndex towards toIndex and returns the first one inside the
        // visible area; with completelyVisible set, a partially visible child is only a fallback.
        private View findVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
                boolean acceptPartiallyVisible) {
            OrientationHelper helper;
            if (layoutManager.canScrollVertically())
                helper = OrientationHelper.createVerticalHelper(layoutManager);
            else
                helper = OrientationHelper.createHorizontalHelper(layoutManager);

            int start = helper.getStartAfterPadding();
            int end = helper.getEndAfterPadding();
            // The step direction comes from the bounds, which lets the same loop serve both
            // finders.
            int next = toIndex > fromIndex ? 1 : -1;
            View partiallyVisible = null;
            for (int i = fromIndex; i != toIndex; i += next) {
                View child = layoutManager.getChildAt(i);
                int childStart = helper.getDecoratedStart(child);
                int childEnd = helper.getDecoratedEnd(child);
                // The bounds are strict, so a child that only touches an edge is not counted. For
                // example, with start 0, a child ending at 0 fails childEnd > start.
                if (childStart < end && childEnd > start) {
                    if (completelyVisible) {
                        if (childStart >= start && childEnd <= end) {
                            return child;
                        } else if (acceptPartiallyVisible && partiallyVisible == null) {
                            partiallyVisible = child;
                        }
                    } else {
                        return child;
                    }
                }
            }
            // This is null when nothing overlaps, or when only partial matches were found and
            // acceptPartiallyVisible was false.
            return partiallyVisible;
        }
}
