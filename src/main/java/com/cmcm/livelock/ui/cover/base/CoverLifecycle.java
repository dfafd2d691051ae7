/*
 * Lifecycle callbacks for a cover: reload, display mode, show and hide.
 */
package com.cmcm.livelock.ui.cover.base;

public interface CoverLifecycle {
    public void reload();

    public void setDisplayMode(int mode);

    public void onShow();

    public void onHide2();

}
