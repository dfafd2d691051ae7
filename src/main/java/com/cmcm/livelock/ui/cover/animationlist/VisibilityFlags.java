/*
 * Lazily created singleton holding an int flag word. The value-4 bit is set or cleared from the
 * list's visibility, and the whole word is returned. Only getInstance is synchronized.
 */
package com.cmcm.livelock.ui.cover.animationlist;

public class VisibilityFlags {
    private int flags = 0;

    private static VisibilityFlags instance;

    public static synchronized VisibilityFlags getInstance() {
        if (instance == null) {
            instance = new VisibilityFlags();
        }

        return instance;
    }

    // Bit 4 marks the list as visible
    public int setVisibleFlag(boolean visible) {
        if (visible) {
            flags |= 4;
        } else {
            flags &= ~4;
        }

        return flags;
    }
}
