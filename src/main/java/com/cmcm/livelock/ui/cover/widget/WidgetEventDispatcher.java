/*
 * Forwards cover events to every added WidgetListener in the order they were added. Each dispatch
 * method first calls its CoverState static hook, so that shared state changes before any listener
 * runs, and non-null checks skip empty entries.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Intent;

import com.cmcm.livelock.ui.cover.CoverState;

/**
 *
 * 事件分发
 *
 */
public class WidgetEventDispatcher extends ListenerList<WidgetListener> {

    public WidgetEventDispatcher() {
    }

    public void dispatchIntent(Intent intent) {
        CoverState.handleCoverAdd();

        for (WidgetListener listener : getItems()) {
            if (listener != null) {
                listener.onIntentReceived(intent);
            }
        }
    }

    public void dispatchShown() {
        CoverState.handleStartShow();

        for (WidgetListener listener : getItems()) {
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    public void dispatchHidden() {
        CoverState.handleStopShow();

        for (WidgetListener listener : getItems()) {
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    public void dispatchIndex(int value) {
        CoverState.handleCoverRemoved();

        for (WidgetListener listener : getItems()) {
            if (listener != null) {
                listener.onIndexSelected(value);
            }
        }
    }
}
