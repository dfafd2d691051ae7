/*
 * Static holder for two integers, displayLimit and refreshInterval, read from PrefsStore when the
 * class is first used. loadConfig can be called again to read them afresh, and the setters change
 * only the in-memory values.
 */
package com.cmcm.livelock.ui.cover.message;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.App;

public class MessageConfig {

    private static int displayLimit;
    private static int refreshInterval;

    static {
        // This runs at class load, so App.getAppContext must already be usable before any member
        // of this class is touched.
        loadConfig();
    }

    public static void loadConfig() {

        PrefsStore prefs = PrefsStore.getInstance(App.getAppContext());
        setDisplayLimit(prefs.getMessageStyleColor());
        setRefreshInterval(prefs.getMessageStyleAlpha());
    }

    public static int getDisplayLimit() {
        return displayLimit;
    }

    public static void setDisplayLimit(int displayLimit) {
        MessageConfig.displayLimit = displayLimit;
    }

    public static int getRefreshInterval() {
        return refreshInterval;
    }

    public static void setRefreshInterval(int refreshInterval) {
        MessageConfig.refreshInterval = refreshInterval;
    }

}
