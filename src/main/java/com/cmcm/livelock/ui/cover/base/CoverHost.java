/*
 * Interface for showing, hiding and starting the cover view, and for passing on screen-off
 * notices.
 */
package com.cmcm.livelock.ui.cover.base;

import android.content.Intent;

public interface CoverHost {

    public void showCover(boolean fromScreenOff, boolean fromHome, boolean reload,
                          Intent intent);

    public void startShowView();

    public void notifyScreenOff();

    public void hideCover();

}
