/*
 * Feeds each touch event to a GestureDetector built on the first touch from that view's context
 * with an empty SimpleOnGestureListener, and returns the detector's result as the touch result.
 */
package com.cmcm.livelock.ui.common;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGesture implements View.OnTouchListener {
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener());
        }
        return gestureDetector.onTouchEvent(event);
    }
}
