/*
 * Lays out children like a FrameLayout, but treats the first child as a hover view that follows
 * the end of a RecyclerView's rows. layoutChildren places each visible child by gravity and
 * margins. For each RecyclerView child it sums the heights of the item views to decide where the
 * hover view goes, stores that in hoverTop and hoverAtBottom, and cuts the RecyclerView's bottom
 * off at that point. onLayout then moves the hover view there: right under the last row while
 * everything fits, or pinned to the bottom edge once rows plus hover view are taller than this
 * view.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.livelock.util.LogUtil;

/**
 * 监听recyclerview的高度，达到底部部分保持固定的view
 */
public class CustomListParentView extends FrameLayout{
    /**
     * Both fields are written during layoutChildren and read right after in onLayout, so they hold
     * the result of a single layout pass.
     */
    private boolean hoverAtBottom;
    private int hoverTop;

    public CustomListParentView(Context context) {
        super(context);
        init();
    }

    public CustomListParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Must run first because it computes hoverTop and hoverAtBottom for the hover placement
        // below.
        layoutChildren(left, top, right, bottom, false);

        View view = getHoverView();
        if (null != view){
            if (hoverAtBottom){
                // When pinned, the bottom is set to this view's measured height, which equals the
                // max top plus the hover view's height.
                view.layout(view.getLeft(), getHoverViewMaxTop(), view.getLeft() + view.getMeasuredWidth(), getMeasuredHeight());
            }else{
                // The left edge keeps the position layoutChildren gave the hover view; only its
                // vertical span changes.
                view.layout(view.getLeft(), hoverTop, view.getLeft() + view.getMeasuredWidth(), hoverTop + view.getMeasuredHeight());
            }
        }
    }

    void layoutChildren(int left, int top, int right, int bottom,
                             boolean forceLeftGravity) {
        // Mirrors FrameLayout's gravity layout with padding and margins; the parameters are
        // absolute coordinates, so right minus left gives the width.
        final int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int childLeft;
                int childTop;
                int gravity = lp.gravity;
                // -1 is FrameLayout's unset gravity and is treated as top-start.
                if (gravity == -1) {
                    gravity = Gravity.TOP | Gravity.START;
                }

                final int layoutDirection = getLayoutDirection();
                final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        childLeft = parentLeft + (parentRight - parentLeft - width) / 2 +
                                lp.leftMargin - lp.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        // With forceLeftGravity true, RIGHT falls through to left alignment;
                        // onLayout always passes false.
                        if (!forceLeftGravity) {
                            childLeft = parentRight - width - lp.rightMargin;
                            break;
                        }
                    case Gravity.LEFT:
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                }

                switch (verticalGravity) {
                    case Gravity.TOP:
                        childTop = parentTop + lp.topMargin;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        childTop = parentTop + (parentBottom - parentTop - height) / 2 +
                                lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    default:
                        childTop = parentTop + lp.topMargin;
                }

                // Each child is first laid out at full size; a RecyclerView child is then laid out
                // again with its bottom at hoverTop.
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
                if (child instanceof RecyclerView){
                    // Example: in a 1000 px tall view with a 200 px hover view and the list at top
                    // 0, three 150 px rows sum to 450 and 450 + 200 fits, so the list ends and the
                    // hover view starts at 450. Six rows sum to 900, and 1100 exceeds 1000, so
                    // both meet at the pinned top of 800.
                    int tmpTop = layoutRecyclerTop((RecyclerView)child, childTop);
                    // -1 means there is no hover view, and the RecyclerView keeps its full gravity
                    // layout.
                    if (tmpTop != -1){
                        hoverTop = tmpTop;
                        child.layout(childLeft, childTop, childLeft + width, hoverTop);
                    }
                    LogUtil.info("testView", "layout after child view count:" + ((RecyclerView)child).getChildCount());
                }
            }
        }
    }

    private int layoutRecyclerTop(RecyclerView listView, int listTop){
        int offset = 0;
        // Only the item views the RecyclerView currently holds are summed, so rows that are not
        // attached add nothing.
        for (int i=0;i<listView.getChildCount();i++){
            View tmpView = listView.getChildAt(i);
            if (null != tmpView){
                offset += tmpView.getMeasuredHeight();
            }
        }
        if (null != getHoverView()){
            // The fit test adds the row sum to the hover height and compares that with this view's
            // measured height; listTop is not included.
            if (offset + getHoverView().getMeasuredHeight() > getMeasuredHeight()){
                hoverAtBottom = true;
                return getHoverViewMaxTop();
            }else{
                hoverAtBottom = false;
                return listTop + offset;
            }
        }else{
            return -1;
        }
    }

    private int getHoverViewMaxTop(){
        // Returns 0 with no children; otherwise the top at which the hover view's bottom meets
        // this view's bottom.
        return getHoverView() != null ? (getMeasuredHeight() - getHoverView().getMeasuredHeight()) : 0;
    }

    public View getHoverView(){
        // The hover view is whatever child sits at index 0, or null when there are no children.
        return getChildAt(0);
    }
}
