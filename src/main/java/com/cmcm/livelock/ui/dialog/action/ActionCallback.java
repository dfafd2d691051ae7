package com.cmcm.livelock.ui.dialog.action;

/**
 * Told when the user acts on a guide (e.g. leaves it for the permission page).
 */
public interface ActionCallback {
    void onAction();
}
