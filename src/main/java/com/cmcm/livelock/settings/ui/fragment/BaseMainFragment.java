/*
 * Base page fragment whose back handling never consumes the press, returning false.
 */
package com.cmcm.livelock.settings.ui.fragment;

import android.support.v4.app.Fragment;

import com.cmcm.livelock.settings.c.PageFragment;

public abstract class BaseMainFragment  extends Fragment implements PageFragment {

    @Override
    public boolean handleBackPressed(){
        return false;
    }

}
