/*
 * Drives one run from a first-run launch into the settings. There the message switch stays off,
 * and tapping the dialog's option sends the notification-listener settings page outward with
 * KNotificationGuideActivity on top. Writing the listener into the secure setting then brings
 * SettingsActivity back with the switch checked and the secureKey row shown. The access is granted
 * only after the guide is on top, so the test checks the return that the grant itself causes, not
 * a state that was present from the launch.
 */
package com.cmcm.livelock.settings;

import android.content.Intent;
import android.preference.TwoStatePreference;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.KNotificationGuideActivity;
import com.cmcm.livelock.settings.ui.activity.SettingsActivity;
import com.cmcm.livelock.settings.ui.fragment.SettingsMainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Without notification access the message switch cannot be turned on: it asks for the access, opens the
 * system's page with the guide over it, and once the user allows the access there, the settings come back
 * with the switch on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MessageAccessTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    /**
     * Casts with no null check, so it throws if the remindKey row is not on the list; here it is
     * called only while the settings list is up.
     */
    private static boolean remindChecked(Host host) {
        return ((TwoStatePreference) SettingsRoute.shown(host, SettingsMainFragment.remindKey)).isChecked();
    }

    @Test
    public void messageSwitchAsksForAccessAndTurnsOnOnceAllowed() throws Exception {
        Host host = new Host();
        host.outsideStays = true;
        host.launch();
        // Polls up to 50 rounds of run(100), 5000 in all; if the view never appears, the
        // performClick below fails with a NullPointerException.
        for (int i = 0; i < 50 && host.view(R.id.ly) == null; i++) {
            host.run(100);
        }
        host.view(R.id.ly).performClick(); // the first run's guide, closed without allowing
        host.settle();
        SettingsRoute.openSettings(host);
        assertFalse(remindChecked(host));
        // secureKey is hidden while the message switch is off and appears only after the grant
        // below turns the switch on.
        assertNull(SettingsRoute.shown(host, SettingsMainFragment.secureKey));

        SettingsRoute.tapPreference(host, SettingsMainFragment.remindKey);
        // Tapping the switch without access leaves it unchecked and opens a dialog instead.
        assertFalse(remindChecked(host));
        assertNotNull(SettingsRoute.dialog());
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/access-asked.png"));
        SettingsRoute.tapInDialog(host, host.app().getString(R.string.co));
        // The last Intent in host.external is the one sent out of the app most recently, here the
        // access page.
        Intent page = host.external.get(host.external.size() - 1);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", page.getAction());
        host.run(600);
        assertTrue(host.top() instanceof KNotificationGuideActivity);

        // The grant comes while the guide covers the page, as when the user allows the access
        // there.
        SettingsRoute.grantNotificationAccess(host.app());
        host.run(1100);
        assertEquals(host.app().getString(R.string.dv), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SettingsActivity);
        assertTrue(remindChecked(host));
        assertNotNull(SettingsRoute.shown(host, SettingsMainFragment.secureKey));
        // Going back from the outside page must leave the settings on top rather than bring the
        // guide back.
        host.backFromOutside();
        assertTrue(host.top() instanceof SettingsActivity);
    }
}
