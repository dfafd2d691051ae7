/*
 * Sends back and home events to the added handlers in the order they were added, stopping at the
 * first handler that returns true, so later handlers never see that event.
 */
package com.cmcm.livelock.ui.cover.widget;

public class BackHomeDispatcher extends ListenerList<BackHomeHandler> {
    public BackHomeDispatcher() {
    }

    public void dispatchHome() {
        for (BackHomeHandler listener : getItems()) {
            if (listener.animateOut()) {
                break;
            }
        }
    }

    public void dispatchBack() {
        for (BackHomeHandler listener : getItems()) {
            if (listener.onHide()) {
                break;
            }
        }
    }
}
