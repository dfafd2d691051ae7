/*
 * Follows one touch gesture at a time over a ListViewHost. onDown picks the dismissable row under
 * the finger and records where the touch started. onMove decides between a sideways swipe and a
 * vertical scroll and drags the row. onUp flies the row out or slides it back. These steps share
 * per-gesture fields (downView, swipeView, velocityTracker, swiping, up, intercepting).
 * animatingView blocks new gestures until the running animation ends. initialize must run before
 * touches arrive, since slop, fling limits and duration stay zero until then.
 */
package com.cmcm.livelock.ui.cover.animationlist.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cmcm.livelock.ui.cover.animationlist.host.ListViewHost;

/**
 * Lets the user drag a list row sideways. A row dragged past half its width, or flung, flies out
 * and is handed to onSwipedOut; otherwise it slides back. The list feeds every touch event to
 * handleTouchEvent and, while isInterceptingTouch() is true, keeps the event from its rows.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Passed to onSwipedOut as the side the row left by.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    public interface TouchCallback {
        boolean isSwipeEnabled();

        void onSwipeStart(View view);

        void onSwipeEnd(View view);
    }

    protected final ListViewHost host;
    private int slop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationTime;

    private boolean swipeEnabled = true;
    private boolean up;
    /**
     * A negative value moves the whole row.
     */
    private int swipeTouchChild = -1;
    private DismissableManager dismissableManager;
    private TouchCallback touchCallback;

    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private View downView;
    private View swipeView;
    private int downPosition = RecyclerView.NO_POSITION;
    private boolean swiping;
    /**
     * Becomes true when a swipe starts and stays true through onUp; only the next onDown or reset
     * clears it.
     */
    private boolean intercepting;
    /**
     * The view whose fly-out or slide-back is running; end listeners compare against it, so an
     * animation that was superseded reports nothing.
     */
    private View animatingView;

    public SwipeTouchListener(ListViewHost host) {
        this.host = host;
    }

    public void initialize() {
        ViewConfiguration vc = ViewConfiguration.get(host.getViewGroup().getContext());
        slop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a quick flick dismisses a row that has not
        // been dragged past half its width.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = host.getViewGroup().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * The row has flown out of the list.
     */
    protected abstract void onSwipedOut(View swipeView, int position, int direction);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouchEvent(event);
    }

    /**
     * @return true while the event belongs to a swipe
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
                return onUp(event, false);
            case MotionEvent.ACTION_CANCEL:
                return onUp(event, true);
            default:
                // Other actions, such as extra pointers, keep the current answer.
                return intercepting;
        }
    }

    private boolean onDown(MotionEvent event) {
        // onDown always returns false, so the down event still reaches the row and taps work until
        // a swipe actually starts.
        intercepting = false;
        swiping = false;
        up = false;
        downView = null;
        swipeView = null;
        // A row that is still animating refuses new gestures.
        if (!swipeEnabled || animatingView != null
                || (touchCallback != null && !touchCallback.isSwipeEnabled())) {
            return false;
        }
        View row = host.findChildViewAt((int) event.getX(), (int) event.getY());
        if (row == null) {
            return false;
        }
        RecyclerView.ViewHolder holder = host.getChildViewHolder(row);
        // NO_POSITION covers both a missing holder and a row whose adapter position is not known
        // yet.
        int position = holder == null ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION
                || (dismissableManager != null && !dismissableManager.isDismissable(position))) {
            return false;
        }
        downView = row;
        swipeView = row;
        // The child index is used only when the row is a ViewGroup and the index is in range;
        // otherwise the whole row moves.
        if (swipeTouchChild >= 0 && row instanceof ViewGroup
                && swipeTouchChild < ((ViewGroup) row).getChildCount()) {
            swipeView = ((ViewGroup) row).getChildAt(swipeTouchChild);
        }
        downPosition = position;
        // Raw screen coordinates are used because the row moves under the finger, which would skew
        // coordinates taken relative to it.
        downX = event.getRawX();
        downY = event.getRawY();
        // Obtained for each accepted down and recycled in onUp or finishSwipe.
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        return false;
    }

    private boolean onMove(MotionEvent event) {
        // No tracker means the down was refused, so the gesture is ignored.
        if (velocityTracker == null || swipeView == null) {
            return intercepting;
        }
        velocityTracker.addMovement(event);
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        if (!swiping && !up) {
            // A swipe starts once the horizontal move exceeds slop and the vertical move is under
            // half of it. With slop 8 and dx 20, dy 9 starts a swipe (9 < 10). With dy 11 no swipe
            // starts, and since 11 > 8 the gesture is marked vertical.
            if (Math.abs(dx) > slop && Math.abs(dy) < Math.abs(dx) / 2) {
                swiping = true;
                intercepting = true;
                // Keeps scrolling parents from taking the gesture while the row is dragged.
                host.getViewGroup().requestDisallowInterceptTouchEvent(true);
                if (touchCallback != null) {
                    touchCallback.onSwipeStart(downView);
                }
            } else if (Math.abs(dy) > slop) {
                // A vertical gesture: the list scrolls, no row is swiped until the finger lifts.
                up = true;
            }
        }
        if (swiping) {
            // The floor of 1 avoids dividing by zero before the row is laid out.
            int width = Math.max(1, swipeView.getWidth());
            swipeView.setTranslationX(dx);
            // Alpha falls linearly from 1 at rest to 0 at half the width; with width 400 and dx
            // 100 it is 0.5.
            swipeView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / width)));
        }
        return intercepting;
    }

    private boolean onUp(MotionEvent event, boolean cancelled) {
        boolean result = intercepting;
        if (velocityTracker == null) {
            return result;
        }
        if (swiping && swipeView != null) {
            float dx = event.getRawX() - downX;
            velocityTracker.addMovement(event);
            velocityTracker.computeCurrentVelocity(1000);
            float vx = velocityTracker.getXVelocity();
            float vy = velocityTracker.getYVelocity();
            int width = swipeView.getWidth();
            boolean out = false;
            // A drag of exactly zero counts as leftward.
            boolean right = dx > 0;
            // A cancelled gesture never dismisses; the row always slides back.
            if (!cancelled) {
                // Integer division: a width of 401 gives a threshold of 200. The second branch
                // also dismisses a fling within the speed limits that is more horizontal than
                // vertical and goes the same way as the drag. A rightward drag with a leftward
                // flick slides back.
                if (Math.abs(dx) > width / 2) {
                    out = true;
                } else if (Math.abs(vx) >= minFlingVelocity && Math.abs(vx) <= maxFlingVelocity
                        && Math.abs(vy) < Math.abs(vx) && (vx > 0) == right) {
                    out = true;
                }
            }
            if (out) {
                flyOut(swipeView, downView, downPosition, right);
            } else {
                slideBack(swipeView, downView);
            }
        }
        // The tracker is released on every up or cancel, swiped or not.
        velocityTracker.recycle();
        velocityTracker = null;
        swiping = false;
        up = false;
        return result;
    }

    private void flyOut(final View view, final View row, final int position, final boolean right) {
        // Set before animating so onDown refuses touches until the animation ends.
        animatingView = view;
        // Moves the view one full width toward the swipe side while fading it out.
        view.animate().translationX(right ? view.getWidth() : -view.getWidth()).alpha(0f)
                .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator keeps its listener for later animations of the same view,
                        // so it is cleared here.
                        view.animate().setListener(null);
                        // If reset or a newer animation replaced animatingView, this end is stale
                        // and neither onSwipedOut nor onSwipeEnd runs.
                        if (animatingView == view) {
                            animatingView = null;
                            onSwipedOut(view, position, right ? DIRECTION_RIGHT : DIRECTION_LEFT);
                            if (touchCallback != null) {
                                touchCallback.onSwipeEnd(row);
                            }
                        }
                    }
                });
    }

    private void slideBack(final View view, final View row) {
        animatingView = view;
        view.animate().translationX(0).alpha(1f).setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        if (animatingView == view) {
                            animatingView = null;
                            if (touchCallback != null) {
                                touchCallback.onSwipeEnd(row);
                            }
                        }
                    }
                });
    }

    protected void restoreView(View view) {
        // The listener is cleared before cancelling, so the cancel cannot reach a pending flyOut
        // or slideBack listener.
        view.animate().setListener(null).cancel();
        view.setTranslationX(0);
        view.setAlpha(1f);
    }

    public boolean isInterceptingTouch() {
        return intercepting;
    }

    /**
     * True while a row is dragged or still moving.
     */
    public boolean isSwiping() {
        return swiping || animatingView != null;
    }

    /**
     * Puts the swiped row back at rest, sliding or at once.
     */
    public void reset(boolean animate) {
        // Prefers the view still animating, else the view of the current gesture.
        View view = animatingView != null ? animatingView : swipeView;
        if (view == null) {
            return;
        }
        if (animate) {
            // downView is passed so onSwipeEnd receives the row once the slide ends.
            slideBack(view, downView);
        } else {
            // Clearing animatingView lets the next touch start a swipe at once.
            animatingView = null;
            restoreView(view);
        }
        swiping = false;
        intercepting = false;
    }

    /**
     * Ends a swipe at once: the row stops where it is told (at rest) and no dismiss follows.
     */
    public void finishSwipe() {
        // Captured before reset and the clearing below, so onSwipeEnd can still be given the row.
        View row = downView;
        reset(false);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swipeView = null;
        downView = null;
        if (touchCallback != null && row != null) {
            touchCallback.onSwipeEnd(row);
        }
    }

    public void enableSwipe() {
        swipeEnabled = true;
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    public void setDismissableManager(DismissableManager dismissableManager) {
        this.dismissableManager = dismissableManager;
    }

    /**
     * Index of the child of a row that moves; -1 (default) moves the whole row.
     */
    public void setSwipeTouchChild(int childIndex) {
        swipeTouchChild = childIndex;
    }

    /**
     * Marks the current gesture as a vertical one (no row swipe starts until the next touch).
     */
    public void setUp(boolean up) {
        // While true, onMove starts no swipe; the next onDown sets it back to false.
        this.up = up;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }
}
