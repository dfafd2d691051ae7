/*
 * Page switching by index, with an optional bundle, and back-press handling.
 */
package com.cmcm.livelock.settings.c;

import android.os.Bundle;

public interface FragmentSwitcher {
    void switchTo(int pageIndex);

    void switchTo(int pageIndex, Bundle bundle);

    boolean canGoBack();
}
