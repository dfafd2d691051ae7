/*
 * Lazily created singleton that forwards scroll distances and fling velocities to one
 * GestureListener. While no listener is set, each dispatch does nothing.
 */
package com.cmcm.livelock.ui.cover;

public class GestureDispatcher {
    private static GestureDispatcher instance;
    private GestureListener listener;
    private GestureDispatcher() {}

    public static GestureDispatcher getInstance() {
        if (instance == null) {
            instance = new GestureDispatcher();
        }
        return instance;
    }

    public void dispatchScroll(float distanceX, float distanceY) {
        if (listener != null) listener.onScroll(distanceX, distanceY);
    }

    public void dispatchFling(float velocityX, float velocityY) {
        if (listener != null) listener.onFling(velocityX, velocityY);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface GestureListener {
        void onScroll(float x, float y);
        void onFling(float x, float y);
    }
}
