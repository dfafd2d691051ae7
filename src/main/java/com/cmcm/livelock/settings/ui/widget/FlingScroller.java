/*
 * Computes time-based scroll positions in two modes. startScroll records a fixed-duration move
 * eased by the given Interpolator or, when that is null, by viscousFluid; fling derives a duration
 * and distance from the starting speed and pins the end point into the given bounds. Both stamp
 * the start time. The caller then polls computeScrollOffset on each frame, which moves currX/currY
 * by the elapsed time and sets finished at the end. Fling easing reads a 101-entry spline table
 * that the static initializer fills once.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {
    private static float decelerationRate = (float) (Math.log(0.75) / Math.log(0.9));

    private static float referenceVelocity = 800.0f;

    /**
     * Inner control value of the time cubic built in the static block; 0.4 also scales speed
     * inside fling's logarithm.
     */
    private static float inflectionRatio = 0.4f;

    private static float postInflectionRatio = 1.0f - inflectionRatio;

    private final float ppi;

    /**
     * Entry i is the distance fraction reached at time fraction i/100; computeScrollOffset blends
     * neighbouring entries.
     */
    private static final float[] splineValues = new float[101];

    private static float splineNormalization;

    private static float splineScale;

    private float velocity;

    private boolean finished = true;

    private float flingFriction;

    private Interpolator interpolator;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int currX;
    private int currY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private float deltaX;
    private float deltaY;

    private float durationReciprocal;
    private long startTime;
    private int duration;

    private int mode;

    private boolean flywheel;

    private float computeFriction(float friction) {
        return 386.0878f * ppi * friction;
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        flingFriction = computeFriction(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {
        return velocity - flingFriction * timePassed() / 2000.0f;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalY() {
        return finalY;
    }

    public boolean computeScrollOffset() {
        // Returns false only if already finished before this call; the call that reaches the end
        // still returns true with the final position.
        if (finished) {
            return false;
        }

        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (timePassed < duration) {
            switch (mode) {
                case 0:
                    float sc = timePassed * durationReciprocal;
                    if (interpolator == null)
                        sc = viscousFluid(sc);
                    else
                        sc = interpolator.getInterpolation(sc);
                    currX = startX + Math.round(sc * deltaX);
                    currY = startY + Math.round(sc * deltaY);
                    break;
                case 1:
                    float t = (float) timePassed
                            / duration;
                    // Because timePassed < duration, t stays below 1, so index is at most 99 and
                    // index + 1 stays inside the table. Example: t = 0.253 gives index 25 and a
                    // value 30% of the way from entry 25 to entry 26.
                    int index = (int) (100.0f * t);
                    float t_inf = index / 100.0f;
                    float t_sup = (index + 1) / 100.0f;
                    float d_inf = splineValues[index];
                    float d_sup = splineValues[index + 1];
                    float distanceCoef = (t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf) + d_inf;

                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    // Pin to minX <= currX <= maxX
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    // Pin to minY <= currY <= maxY
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // Rounding or pinning can reach the end point before duration elapses, which
                    // ends the fling early.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }

                    break;
                default:
                    break;
            }
        } else {
            // Also reached at once when duration is 0, as after a zero-speed fling.
            currX = finalX;
            currY = finalY;
            finished = true;
        }

        return true;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;

        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / this.duration;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // If the previous start and end coincide, hyp is 0 and the direction is NaN. The sign
            // test below then fails, so nothing is carried over.
            float oldVel = getCurrVelocity();

            float dx = (finalX - this.startX);
            float dy = (finalY - this.startY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            // Carry-over happens only when each axis keeps the same sign, with zero counting as
            // its own sign, such as two downward flicks in a row.
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = 1;
        finished = false;
        velocity = Math.abs((float)Math.sqrt((double) velocityX * velocityX + (double) velocityY * velocityY));

        // Example: speed 2000 gives l = ln 1 = 0, so duration is 1000 ms and distance is 800 px.
        // Speed 0 gives l = −∞, so duration and distance are both 0. flingFriction plays no part
        // here.
        double l = Math.log(inflectionRatio * velocity / referenceVelocity);
        duration = (int) (1000.0 * Math.exp(
                l / (decelerationRate - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        int totalDistance = (int) (referenceVelocity *
                Math.exp(l * (decelerationRate / (decelerationRate - 1.0))));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        // Pin to minX <= finalX <= maxX
        this.finalX = startX + Math.round(coeffX * totalDistance);
        finalX = Math.min(finalX, maxX);
        finalX = Math.max(finalX, minX);
        // Example: startY 500 with velocityY −2000 and velocityX 0 aims at −300. minY 0 pins it to
        // 0, and computeScrollOffset then spreads that shorter distance over the full 1000 ms.
        this.finalY = startY + Math.round(coeffY * totalDistance);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, maxY);
        finalY = Math.max(finalY, minY);

    }

    /**
     * After scaling by 8, x follows x − (1 − e^−x) below 1 and then rises exponentially toward 1.
     * The normalization makes f(0) = 0 and f(1) = 1.
     */
    static float viscousFluid(float x) {
        x *= splineScale;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            // This is the first branch's value at scaled x = 1, so the two pieces join without a
            // jump.
            float start = 0.36787945f;
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= splineNormalization;
        return x;
    }

    public int timePassed() {
        return (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    static {
        // Not reset per entry: alpha rises and tx grows with x, so each root lies above the
        // previous one and bisection can start there.
        float x_min = 0.0f;
        for (int i = 0; i <= 100; i++) {
            float alpha = i / 100.0f;

            float x_max = 1.0f;
            float x, tx, coef;
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                // tx is the cubic with control values 0, 0.4, 0.6, 1 in time. The stored coef + x³
                // is the cubic with 0, 1, 1, 1 in distance, so the table maps time fraction to
                // distance fraction.
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * inflectionRatio + x * postInflectionRatio) + x * x
                        * x;
                if (Math.abs(tx - alpha) < 1E-5)
                    break;
                if (tx > alpha)
                    x_max = x;
                else
                    x_min = x;
            }
            splineValues[i] = coef + x * x * x;
        }
        // Bisection stops within 1e-5, so the last entry is forced to exactly 1.
        splineValues[100] = 1.0f;

        // This controls the viscous fluid effect (how much of it)
        splineScale = 8.0f;
        // must be set to 1.0 (used in viscousFluid())
        splineNormalization = 1.0f;
        // With 1.0 in place, the call returns the raw value at 1, about 0.99942, so the factor is
        // about 1.00058. The field's default 0 would have made it infinite.
        splineNormalization = 1.0f / viscousFluid(1.0f);
    }

}
