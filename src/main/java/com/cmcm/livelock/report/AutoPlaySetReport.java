/*
 * Reports an auto-play setting change as livelock_autoplay_set. It sends the action plus the
 * current switch interval and playlist option, read from LockerSettings and mapped to small codes.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.config.LockerSettings;

public class AutoPlaySetReport extends ReportEvent {
    public AutoPlaySetReport() {
        super("livelock_autoplay_set");
        // Repeats initDefaults, which the ReportEvent constructor already ran; both calls set the
        // same values.
        initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setAction((byte) 0);
        setIntervalTime((byte) 0);
        setPlaylist((byte) 0);
    }

    private AutoPlaySetReport setAction(byte action) {
        putShort("action", (short) action);
        return this;
    }

    private AutoPlaySetReport setIntervalTime(byte type) {
        putShort("intervaltime", (short) type);
        return this;
    }

    private AutoPlaySetReport setPlaylist(byte type) {
        putShort("playlist", (short) type);
        return this;
    }

    public static void report(byte action) {
        new AutoPlaySetReport().setAction(action)
                .setIntervalTime(getIntervalType())
                .setPlaylist(getPlaylistType())
                .report(true);
    }

    public static byte getIntervalType() {
        long duration = LockerSettings.getInstance().getAutoSwitchVideoDuration();
        // Only exact durations of 8, 16, 24, 72 or 168 hours in milliseconds map to codes 1 to 5.
        // For example, 28800000 gives 1, and any other value gives 0.
        if (duration == 8L * 3600 * 1000) {
            return 1;
        } else if (duration == 16L * 3600 * 1000) {
            return 2;
        } else if (duration == 24L * 3600 * 1000) {
            return 3;
        } else if (duration == 72L * 3600 * 1000) {
            return 4;
        } else if (duration == 168L * 3600 * 1000) {
            return 5;
        } else {
            return 0;
        }
    }

    private static byte getPlaylistType() {
        int type = LockerSettings.getInstance().getAutoSwitchVideoOpt();
        // Option 0 is reported as 1, option 1 as 2, and every other option as 0.
        switch (type) {
            case 0:
                return 1;
            case 1:
                return 2;
        }
        return 0;
    }
}
