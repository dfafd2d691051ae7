/*
 * Turns touches on a card view into drag, fling and click behaviour. A down records the start
 * point and which half was touched. Each move shifts and rotates frontView and reports through
 * FlingListener.onScroll. Up or cancel calls handleRelease, which exits left, exits right, springs
 * back or reports a click. aPosX and aPosY are shared by the touch handler, the bound checks and
 * the exit trajectory.
 */
package com.cmcm.livelock.settings.ui.widget.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cmcm.livelock.util.LogUtil;

public class FlingCardListener implements View.OnTouchListener {



    /**
     * Rest position of the card; spring-back returns here, and progress, rotation, the click test
     * and the trajectory all measure from it.
     */
    private float objectX;
    private float objectY;
    private int objectH;
    private int parentWidth;
    private FlingListener mFlingListener;
    private Object dataObject;

    private Runnable resetRunnable;

    /**
     * Current card position. A value of zero counts as unset, so the next down reads the view's
     * position.
     */
    private float aPosX;
    private float aPosY;
    private float aDownTouchX;
    private float aDownTouchY;

    private float lastTouchX;

    private int swipeDirection; // 0: touched in the upper half, 1: touched in the lower half

    private float progress;

    // The active pointer is the one currently moving our object.
    private int mActivePointerId;
    private View frontView;
    private boolean isAnimationRunning;

    private boolean touchEnabled;

    private int exitDistance;
    private float distanceRatio;
    private float scrollOffset;
    private float maxRotation;
    private int animationDuration;

    @Override
	public boolean onTouch(View view, MotionEvent event) {
        try {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    // Save the ID of this pointer
                    mActivePointerId = event.getPointerId(0);
                    float x = event.getX(mActivePointerId);
                    float y = event.getY(mActivePointerId);

                    // Remember where we started
                    aDownTouchX = x;
                    aDownTouchY = y;
                    // The view's position is read only while the stored value is zero, so a
                    // position kept from an earlier gesture is reused.
                    if (aPosX == 0) {
                        aPosX = frontView.getX();
                    }
                    if (aPosY == 0) {
                        aPosY = frontView.getY();
                    }
                    if (y < objectH / 2) {
                        swipeDirection = 0;
                    } else {
                        swipeDirection = 1;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    LogUtil.log("test", "Action UP");
                    // Falls through to the release handling below.
                case MotionEvent.ACTION_CANCEL: {

                    LogUtil.log("test", "Action cancel?");
                    final int pointerCount = event.getPointerCount();
                    // Math.min keeps the index below the event's pointer count.
                    lastTouchX = event.getX(Math.min(mActivePointerId, pointerCount - 1));
                    mActivePointerId = -1;
                    handleRelease(event);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Extract the index of the pointer that left the touch sensor.
                    final int pointerIndex = (event.getAction() &
                                    MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                        MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    final float xMove = event.getX(pointerIndex);
                    final float yMove = event.getY(pointerIndex);

	                /*
                        * Calculate the distance moved
	                    */
                    final float dx = xMove - aDownTouchX;
                    final float dy = yMove - aDownTouchY;

                    // Move the frontObject
                    aPosX += dx;
                    aPosY += dy;

                    // calculate the rotation degrees
                    float degrees = (aPosX - objectX) * 2 * maxRotation / parentWidth;
                    if (swipeDirection == 1) {
                        degrees = -degrees;
                    }
                    LogUtil.log("test","dx: " + dx + "; dy: " + dy +" aPosx: " + aPosX + " aPosY: " + aPosY);

                    // Now set the new object position
                    if (touchEnabled) {
                        frontView.setX(aPosX);
                        frontView.setY(aPosY);
                        frontView.setRotation(degrees);
                        mFlingListener.onScroll(getSwipeProgress(), getRotationRatio());
                    }
                    break;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true claims the gesture so later move and up events reach this listener;
        // exceptions are printed and swallowed.
        return true;
    }

    /**
     * Sum of absolute x and y offsets from rest over 400 pixels, capped at 1; e.g. dx 120, dy -80
     * give 200/400 = 0.5.
     */
    private float getSwipeProgress() {
        float dx, dy;
        dx = aPosX - objectX;
        dy = aPosY - objectY;
        float dist = Math.abs(dx) + Math.abs(dy);
        float result = dist / 400;
        return Math.min(result, 1f);
    }

    /**
     * Maps the scroll-shifted x linearly from [leftBound, rightBound] onto [-1, 1] and clamps
     * beyond it; with parentWidth 800 the bounds are 200 and 600, so x 400 gives 0.
     */
    private float getRotationRatio() {
        if (isOffLeft()) {
            return -1;
        }
        if (isOffRight()) {
            return 1;
        }

        return 2*(aPosX + scrollOffset - getLeftBound()) / (getRightBound() - getLeftBound()) - 1;
    }

    /**
     * Past either bound the card exits, and onScroll(1, ±1) reports a completed swipe; otherwise
     * the card springs back or a click is reported.
     */
    private boolean handleRelease(MotionEvent event) {

        if (touchEnabled) {
            if (isOffLeft()) {
                animateExit(true, getTrajectoryOffset(-exitDistance), 200);
                mFlingListener.onScroll(1, -1);
            } else if (isOffRight()) {
                animateExit(false, getTrajectoryOffset(this.parentWidth), 200);
                mFlingListener.onScroll(1, 1);
            } else {
                final float originalX = objectX;
                final float originalY = objectY;

                float dx = Math.abs(aPosX - originalX);
                float dy = Math.abs(aPosY - originalY);

                // A tiny movement counts as a click
                if (dx < 4 && dy < 4) {
                    mFlingListener.onClick(event, frontView, dataObject);
                } else {
                    // Springs back to rest with an overshoot of 1.5 and clears rotation, then
                    // posts resetRunnable to the view's queue to run after the current event.
                    frontView.animate().setDuration(animationDuration).setInterpolator(new OvershootInterpolator(1.5f)).x(originalX).y(originalY).rotation(0).start();
                    progress = getSwipeProgress();
                    frontView.postDelayed(resetRunnable, 0L);
                }
                aPosX = 0;
                aPosY = 0;
                aDownTouchX = 0;
                aDownTouchY = 0;
            }
        } else {
            // With touch disabled, a click is reported only when horizontal travel between down
            // and up is under 4 pixels.
            if(Math.abs(lastTouchX - aDownTouchX) < 4) {
                mFlingListener.onClick(event, frontView, dataObject);
            }
        }
        return false;
    }

    /**
     * Both tests add scrollOffset to the card x before comparing it with the quarter and
     * three-quarter points of parentWidth.
     */
    private boolean isOffLeft() {

        return (aPosX + scrollOffset) < getLeftBound();
    }
    private boolean isOffRight() {

        return (aPosX + scrollOffset) > getRightBound();
    }

    public float getLeftBound() {
        return this.parentWidth / 4f;
    }
    public float getRightBound() {
        return this.parentWidth  * 3 / 4f;
    }

    /**
     * Animates translation to a point past the edge; e.g. exitDistance 300 with exit offset 300
     * ends a left exit at -600. When the animation ends, onCardRemoved runs before the side's exit
     * callback, and isAnimationRunning is then cleared.
     */
    public void animateExit(final boolean isLeftExit, float finalY, long animationTime) {
        isAnimationRunning = true;
        final boolean isLeft = isLeftExit;
        float finalX = isLeftExit ? -exitDistance - getExitOffset() : this.parentWidth + getExitOffset();
        frontView.animate()
                .setDuration(animationTime)
                .setInterpolator(new LinearInterpolator())
                .translationX(finalX)
                .translationY(finalY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isLeft) {
                            mFlingListener.onCardRemoved();
                            mFlingListener.onLeftExit(dataObject);
                        } else {
                            mFlingListener.onCardRemoved();
                            mFlingListener.onRightExit(dataObject);
                        }
                        isAnimationRunning = false;
                    }

                }).start();
    }

    /**
     * Evaluates getSlope() * dstX + getIntercept() on a LinearFunction built from (objectX,
     * objectY) and (aPosX, aPosY), giving the exit translationY.
     */
    private float getTrajectoryOffset(int dstX) {
        float displacementX1 = aPosX;
        float displacementY1 = aPosY;

        float X[] = {objectX, displacementX1};
        float Y[] = {objectY, displacementY1};
        LinearFunction linearFunction = new LinearFunction(X, Y);

        return (float) linearFunction.getSlope() * dstX + (float)linearFunction.getIntercept();
    }

    /**
     * exitDistance / distanceRatio - exitDistance; e.g. 300 and 0.5 give 300, and a ratio of 1
     * gives 0.
     */
    private float getExitOffset() {
        return (exitDistance / distanceRatio) - exitDistance;
    }

    /**
     * onScroll carries progress in [0, 1] and a rotation ratio in [-1, 1]; onCardRemoved always
     * precedes the exit callback.
     */
    protected interface FlingListener {
        void onCardRemoved();
        void onScroll(float progress, float scrollXProgress);
        void onClick(MotionEvent event, View v, Object dataObject);
        void onLeftExit(Object dataObject);
        void onRightExit(Object dataObject);
    }
}
