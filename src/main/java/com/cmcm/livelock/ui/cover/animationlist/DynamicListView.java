/*
 * RecyclerView that sends every touch first through an optional swipe-dismiss listener and
 * forwards drags and releases to the shared GestureDispatcher. It can also animate its own height
 * together with the margins of an optional top view and bottom view. After each global layout,
 * updateAnimationState compares the content's scroll range with baseHeight, the first height
 * recorded by onSizeChanged. It then runs a ValueAnimator that grows or shrinks the list and moves
 * the two margins in step. swipedOut holds the current state, and animationLocked blocks a new
 * animation until the current one ends. Changes to visibility are copied into the VisibilityFlags
 * singleton.
 */
package com.cmcm.livelock.ui.cover.animationlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cmcm.livelock.ui.cover.GestureDispatcher;
import com.cmcm.livelock.ui.cover.animationlist.swipedismiss.DismissableManager;
import com.cmcm.livelock.ui.cover.animationlist.swipedismiss.SwipeDismissCallback;
import com.cmcm.livelock.ui.cover.animationlist.swipedismiss.SwipeDismissTouchListener;
import com.cmcm.livelock.ui.cover.animationlist.swipedismiss.SwipeTouchListener;
import com.cmcm.livelock.util.SystemInfoLogger;

public class DynamicListView extends RecyclerView {
    private SwipeTouchListener swipeTouchListener;
    /**
     * Set to true each time a height animation starts; nothing in this class clears it.
     */
    boolean animationRequested;
    protected View topView = null;
    protected View bottomView = null;
    private int topMarginCollapsed = 0;
    private int topMarginExpanded = 0;
    private int bottomMarginCollapsed = 0;
    private int bottomMarginExpanded = 0;
    /**
     * Stays zero until the first height change seen in onSizeChanged, and it is never updated
     * after that.
     */
    private int baseHeight;
    private int expandedHeight;
    /**
     * True once the list has finished animating to expandedHeight, and false at baseHeight.
     */
    private boolean swipedOut = false;
    boolean animationActive = false;
    /**
     * Set right after an animation starts and cleared in onAnimationEnd. While it is set,
     * animateContentHeight does nothing.
     */
    boolean animationLocked;
    private GestureDispatcher touchTracker;

    private SwipeTouchListener previousSwipeListener;

    public void resetSwipe() {
        if (swipeTouchListener != null) {
            swipeTouchListener.reset(false);
        }
    }

    public DynamicListView(Context context) {
        this(context, null);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        // The default style is the framework's listViewStyle attribute, looked up by name in the
        // system resources.
        this(context, attrs, Resources.getSystem().getIdentifier("listViewStyle", "attr", "android"));
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initListeners();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // SwipeTouchListener instances are ignored here because the swipe listener gets its events
        // directly in dispatchTouchEvent. Registering it as the touch listener as well would pass
        // every event to it twice.
        if (!(listener instanceof SwipeTouchListener)) {
            super.setOnTouchListener(listener);
        }
    }

    public void enableSwipeDismiss(SwipeDismissCallback callback) {
        // Replaces any earlier swipe listener. This must run before the swipe setters below,
        // because they do nothing while the listener is null.
        swipeTouchListener = new SwipeDismissTouchListener(new DynamicListViewHost(this), callback);
        swipeTouchListener.initialize();
        previousSwipeListener = swipeTouchListener;
    }

    public boolean isSwiping() {
        return swipeTouchListener == null ? false : swipeTouchListener.isSwiping();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent et) {
        boolean result = false;

        if (swipeTouchListener != null) {
            // The swipe listener sees every event before the children and the RecyclerView itself.
            swipeTouchListener.handleTouchEvent(et);
            result = swipeTouchListener.isInterceptingTouch();
        }

        // While the swipe listener is intercepting, the children get a copy of the event marked
        // ACTION_CANCEL, so they drop any press or scroll they had begun. The copy is recycled
        // once it has been dispatched.
        if (result) {
            MotionEvent cancelEvent = MotionEvent.obtain(et);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }

        // Because of short-circuiting, an intercepted event is not passed to super as it is; only
        // the cancel copy above went through.
        result = result || super.dispatchTouchEvent(et);

        return result;
    }

    public void setDismissableManager(DismissableManager dismissableManager) {
        if (swipeTouchListener != null) {
            swipeTouchListener.setDismissableManager(dismissableManager);
        }
    }

    public void setSwipeTouchChild(int childIndex) {
        if (swipeTouchListener != null) {
            swipeTouchListener.setSwipeTouchChild(childIndex);
        }
    }

    public void setSwipeTouchEnable(boolean isEnable) {
        if (swipeTouchListener != null) {
            if (isEnable) {
                swipeTouchListener.enableSwipe();
            } else {
                swipeTouchListener.disableSwipe();
            }
        }
    }

    public void finishSwipe() {
        // Requires that enableSwipeDismiss was called first, because swipeTouchListener is used
        // here without a null check.
        swipeTouchListener.finishSwipe();
    }

    private void initListeners() {
        setWillNotDraw(false);
        // Runs after every layout pass. Each height step of the animation causes another layout,
        // which is why animateContentHeight relies on animationLocked.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                updateAnimationState();
            }
        });
        // With no item animator, adapter notifications update rows at once and RecyclerView adds
        // no default change animations.
        setItemAnimator(null);
        touchTracker = GestureDispatcher.getInstance();
    }

    @Override
    protected void onSizeChanged(int w, int h, int nw, int nh) {
        super.onSizeChanged(w, h, nw, nh);

        // The parameters named nw and nh hold the previous size, so baseHeight takes the first new
        // height that differs from the old one. For example, a change from 0 to 800 sets
        // baseHeight to 800, and later changes leave it alone.
        if (h != nh && baseHeight == 0) {
            baseHeight = h;

        }
    }

    public void updateAnimationState() {
        // A range larger than baseHeight expands the list and a smaller range collapses it. When
        // the two are equal, nothing happens.
        if (computeVerticalScrollRange() > baseHeight) {
            animateContentHeight(true);
        } else if (computeVerticalScrollRange() < baseHeight) {
            animateContentHeight(false);
        }
    }

    public void setTopView(View top, int collapsedMargin, int expandedMargin) {
        topView = top;
        topMarginCollapsed = collapsedMargin;
        topMarginExpanded = expandedMargin;
    }

    public void setBottomView(View bottom, int collapsedMargin, int expandedMargin) {
        bottomView = bottom;
        bottomMarginExpanded = expandedMargin;
        bottomMarginCollapsed = collapsedMargin;
    }

    public void resetViews() {
        clearAnimation();
        if (topView != null) {
            topView.clearAnimation();
        }
        if (bottomView != null) {
            bottomView.clearAnimation();
        }
        swipedOut = false;
        // Expanded margins match what the animation sets at baseHeight, where progress is 0, so
        // they fit swipedOut being false. The list's layout height and animationLocked are not
        // reset here.
        applyTopMargin(topMarginExpanded);
        applyBottomMargin(bottomMarginExpanded);
    }

    private void animateContentHeight(final boolean swipeOut) {
        // Runs only when the requested state differs from the current one and no other animation
        // is running.
        if (swipedOut != swipeOut && !animationLocked) {
            animationActive = true;
            int topDelta = topMarginExpanded - topMarginCollapsed;
            int bottomDelta = bottomMarginExpanded - bottomMarginCollapsed;
            // For example, with baseHeight 800, top margins 60 expanded and 20 collapsed, and
            // bottom margins 50 and 10, expandedHeight is 800 + 40 + 40 = 880.
            expandedHeight = baseHeight + topDelta + bottomDelta;
            // Expanding animates from baseHeight to expandedHeight and collapsing runs the
            // reverse, each taking 350 ms.
            ValueAnimator animator = ValueAnimator.ofInt(swipeOut ? baseHeight : expandedHeight, swipeOut ? expandedHeight : baseHeight);
            animator.setDuration(350);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();

                    ViewGroup.LayoutParams params = getLayoutParams();
                    // The height is written into the existing LayoutParams object in place.
                    params.height = height;

                    // Progress is 0 at baseHeight and 1 at expandedHeight, and each margin moves
                    // from its expanded value to its collapsed value. With the numbers above, a
                    // height of 840 gives progress 0.5 and a top margin of 0.5 * 40 + 20 = 40. If
                    // both margin deltas are zero, 0f/0f gives NaN, and casting NaN to int gives
                    // margins of 0.
                    float progress = (float) (height - baseHeight) / (float) (expandedHeight - baseHeight);
                    int newTopMargin = (int) ((1 - progress) * (topMarginExpanded - topMarginCollapsed) + topMarginCollapsed);
                    applyTopMargin(newTopMargin);

                    int newBottomMargin = (int) ((1 - progress) * (bottomMarginExpanded - bottomMarginCollapsed) + bottomMarginCollapsed);
                    applyBottomMargin(newBottomMargin);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Records the state that was reached and releases the lock. Android also calls
                    // onAnimationEnd when an animator is cancelled.
                    swipedOut = swipeOut;
                    animationActive = false;
                    animationLocked = false;
                }
            });
            animator.start();
            // The lock is set right after start() so that the layouts caused by the animation's
            // own height changes cannot start a second animation.
            animationLocked = true;
            animationRequested = true;
        }
    }

    protected void applyTopMargin(int margin) {
        if (topView != null) {
            // The top view's layout params must be MarginLayoutParams, or the cast throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
            topParams.topMargin = margin;
            topView.setLayoutParams(topParams);
        }
    }

    private void applyBottomMargin(int margin) {
        if (bottomView != null) {
            ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
            bottomParams.bottomMargin = margin;
            bottomView.setLayoutParams(bottomParams);
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // The top edge never fades.
        return 0;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        int scrollOffset = computeVerticalScrollOffset();
        int scrollExtent = computeVerticalScrollExtent();
        int scrollRange = computeVerticalScrollRange();
        // The bottom edge fades at full strength while content remains below the visible extent,
        // and does not fade once the end is reached.
        if ((scrollOffset >= 0) && (scrollOffset + scrollExtent < scrollRange)) {
            return 1.0f;
        }
        return 0.0f;
    }

    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public void setUp(boolean up) {
        if (swipeTouchListener != null) {
            swipeTouchListener.setUp(up);
        }
    }

    public void setTouchCallback(SwipeTouchListener.TouchCallback callback) {
        if (swipeTouchListener != null) {
            swipeTouchListener.setTouchCallback(callback);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN returns whether a visible child lies under the touch and does not
                // call super. On empty space it returns false, so by Android's dispatch rules this
                // view's onTouchEvent gets no further events from that gesture.
                return hitTestChildren(this, (int) ev.getX(), (int) ev.getY());
            case MotionEvent.ACTION_MOVE: {
                float rawX1 = ev.getRawX();
                float rawY1 = ev.getRawY();
                // Raw screen coordinates are sent to the gesture dispatcher, and then the event
                // still goes to super.
                touchTracker.dispatchScroll(rawX1, rawY1);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float rawX1 = ev.getRawX();
                float rawY1 = ev.getRawY();
                // Both release and cancel are reported as a fling at the last raw position.
                touchTracker.dispatchFling(rawX1, rawY1);
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    protected static boolean hitTestChildren(final ViewGroup recyclerView, final int x, final int y) {
        final int scrollX = recyclerView.getScrollX();
        final int scrollY = recyclerView.getScrollY();
        boolean result = false;
        final int count = recyclerView.getChildCount();
        // Children are checked from last to first, with the touch point shifted by the scroll
        // offset. Left and top edges count as hits, while right and bottom edges do not.
        for (int i = count - 1; i >= 0; i--) {
            final View child = recyclerView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                    && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE sets the flag; INVISIBLE and GONE both clear it.
        VisibilityFlags.getInstance().setVisibleFlag((visibility == View.VISIBLE));
    }

    public void clearRecycledViews() {
        // Clearing the pool drops the cached view holders, so the next layout has to create new
        // ones through the adapter.
        RecyclerView.RecycledViewPool pool = getRecycledViewPool();
        if (pool != null) {
            pool.clear();
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        try {
            // Any Throwable from scrolling is logged and swallowed, so the scroll simply does not
            // happen.
            super.scrollBy(x, y);
        } catch (Throwable e) {
            SystemInfoLogger.writeLog("DynamicListView", "scrollBy error:" + e.toString());
            Log.e("DynamicListView", "scrollBy error:", e);
        }
    }
}
