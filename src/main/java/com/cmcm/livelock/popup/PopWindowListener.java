/*
 * Callbacks a window uses to ask its manager to dismiss it or only hide it.
 */
package com.cmcm.livelock.popup;

public interface PopWindowListener {
    void dismissPopWindow(PopWindow popWindow);

    void hidePopWindow(PopWindow popWindow);
}
