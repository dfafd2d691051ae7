package com.cmcm.livelock.ui.cover.controller;

import android.content.Intent;

import com.cmcm.livelock.ui.cover.base.CoverHost;

/**
 * What LockerService asks of a cover mode (activity or float window), on top of showing and
 * hiding the cover.
 */
public abstract class CoverController implements CoverHost {

    public abstract void onReload();

    public abstract void onPause();

    public abstract boolean isShowing();

    public abstract void onIntent(Intent intent);

    public abstract void onResume();

    public abstract void onDestroy();
}
