/*
 * Callback interface with a single no-argument onDismiss method.
 */
package com.cmcm.livelock.ui.cover.widget;

public interface CoverListener {

    public void onDismiss();
}
