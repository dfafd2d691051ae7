/*
 * Sends an int value to every added IntValueListener, in the order they were added.
 */
package com.cmcm.livelock.ui.cover.widget;

/**
 * 整型的监听器分发
 *
 */
public class IntListenerDispatcher extends ListenerList<IntValueListener> {
    public IntListenerDispatcher() {
    }

    public void dispatchValue(int value) {
        for (IntValueListener listener : getItems()) {
            if (listener != null) {
                listener.onValueChanged(value);
            }
        }
    }
}
