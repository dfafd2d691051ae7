package com.cmcm.livelock.security;

import com.cmcm.livelock.config.PrefsStore;

/**
 * Main process start: records the version codes. The previous code is the one recorded by the last
 * start, so it stays 0 during the first run after a fresh install (PrefsStore.isFreshInstall) and
 * holds the old version after an upgrade.
 */
public class ProcessInitializer {

    public static void init() {
        PrefsStore store = PrefsStore.getInstance(App.getInstance());
        store.setPreviousAppVerCode(store.getCurrentAppVerCode());
        store.setCurrentAppVerCode(AppVersion.getVersionCode());
    }
}
