/*
 * Writes settings through three stores in the main process, then switches the process name the
 * code reads to the lock screen's. It checks the values read back, writes two more under that
 * name, and switches back to check those. Changing only the name makes both directions of the
 * cross-process route run inside one JVM.
 */
package com.cmcm.livelock.config;

import android.content.Context;

import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.security.NetworkUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Settings are kept in the main process's preferences: read and written there directly, and from the
 * other processes (here the lock screen's, named as App names it) through ConfigProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPersistTest {

    private static String mainProcess;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void backToMain() {
        // Without this, a failed assertion would leave later code in the same JVM running under
        // the lock screen's process name.
        NetworkUtil.setProcessName(mainProcess);
    }

    @Test
    public void valuesWrittenInOneProcessAreReadBackInTheOther() {
        Context app = RuntimeEnvironment.getApplication();
        mainProcess = NetworkUtil.getProcessName();
        LockerSettings locker = LockerSettings.getInstance();
        ContentSettings content = ContentSettings.getInstance();
        PrefsStore store = PrefsStore.getInstance(app);

        locker.setNightModeTime("22:30 - - 06:45");
        content.setAudioListVersionCode(7);
        content.setCommunitySynchronized(true);
        store.setLockerOpenTimes(12L);

        NetworkUtil.setProcessName(app.getPackageName() + ":locker");
        assertEquals("22:30 - - 06:45", locker.getNightModeText());
        assertEquals(7, content.getAudioListVersionCode());
        assertTrue(content.isCommunitySynchronized());
        assertEquals(12L, store.getLockerOpenTimes());
        locker.setLockAccount("me@example.com");
        store.setServiceKillNumber(3);

        NetworkUtil.setProcessName(mainProcess);
        assertEquals("me@example.com", locker.getLockAccount());
        assertEquals(3, store.getServiceKillNumber());
    }
}
