/*
 * Follows the first run from PermissionActivity. Its button sends out the notification-listener
 * settings page, and KNotificationGuideActivity comes on top with 1 as its "type" extra. A further
 * tap on the guide sends the same page action again and puts a new guide instance on top. Until
 * access is granted no LockerService runs, even 3000 later. Once the listener is written to the
 * secure settings, the toast appears, the message switch is stored as on, LockerService runs and
 * MainCoverActivity comes on top.
 */
package com.cmcm.livelock.settings;

import android.app.Activity;
import android.content.Intent;

import com.cmcm.livelock.R;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.KNotificationGuideActivity;
import com.cmcm.livelock.settings.ui.activity.PermissionActivity;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.MainCoverActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The first run's permission guide: its button opens the system's notification-access page with the
 * notification guide over it, and the access, once the user allows it there, turns the locker and the
 * lock-screen messages on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PermissionGuideTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void guideButtonLeadsToTheNotificationGuideAndTheGrantTurnsTheLockerOn() throws Exception {
        Host host = new Host();
        host.launch();
        // Polls at most 50 rounds of run(100) for the view; if it never shows, the assert below
        // reports that the launch did not reach PermissionActivity.
        for (int i = 0; i < 50 && host.view(R.id.m2) == null; i++) {
            host.run(100);
        }
        assertTrue(host.top() instanceof PermissionActivity);
        host.view(R.id.m2).performClick();
        host.run(300);

        Intent page = host.external.get(host.external.size() - 1);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", page.getAction());
        host.run(1000);
        assertTrue(host.top() instanceof KNotificationGuideActivity);
        // getIntExtra falls back to 0 when the extra is absent, so this requires the extra to be
        // present and equal to 1.
        assertEquals(1, host.top().getIntent().getIntExtra("type", 0));
        host.frames(800);
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/notification-guide.png"));
        // a tap on the guide opens the page again, with a new guide over it
        Activity guide = host.top();
        // Counts the pages sent so far, so the page from the next tap is found at index pages.
        int pages = host.external.size();
        host.view(R.id.ec).performClick();
        host.run(600);
        assertEquals(pages + 1, host.external.size());
        assertEquals(page.getAction(), host.external.get(pages).getAction());
        assertTrue(host.top() instanceof KNotificationGuideActivity);
        // assertNotSame compares identity: the guide must be a new instance, not the old one
        // brought forward.
        assertNotSame(guide, host.top());
        // Waits 3000 more without a grant, showing that time alone does not start LockerService.
        host.run(3000);
        assertNull(host.service(LockerService.class));

        SettingsRoute.grantNotificationAccess(host.app());
        host.run(1100);
        assertEquals(host.app().getString(R.string.dv), ShadowToast.getTextOfLatestToast());
        // A second 1100 wait separates the toast from the checks of the stored switch, the service
        // and the cover.
        host.run(1100);
        assertTrue(LockerSettings.getInstance().isMessageNotifySwitch());
        assertNotNull(host.service(LockerService.class));
        assertTrue(host.top() instanceof MainCoverActivity);
    }
}
