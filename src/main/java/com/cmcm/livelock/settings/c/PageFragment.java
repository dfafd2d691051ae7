/*
 * Contract for pages: back handling, their own Fragment and untyped data input.
 */
package com.cmcm.livelock.settings.c;

import android.support.v4.app.Fragment;

public interface PageFragment {
    boolean handleBackPressed();

    Fragment getFragment();

    void setData(Object data);
}
