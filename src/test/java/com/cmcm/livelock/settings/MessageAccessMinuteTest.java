package com.cmcm.livelock.settings;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.KNotificationGuideActivity;
import com.cmcm.livelock.settings.ui.fragment.SettingsMainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The message switch looks for the notification access for a minute after asking for it; access allowed
 * later does not bring the settings back by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MessageAccessMinuteTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void accessIsLookedForAMinuteOnly() throws Exception {
        Host host = new Host();
        host.outsideStays = true;
        host.launch();
        for (int i = 0; i < 50 && host.view(R.id.ly) == null; i++) {
            host.run(100);
        }
        host.view(R.id.ly).performClick();
        host.settle();
        SettingsRoute.openSettings(host);
        SettingsRoute.tapPreference(host, SettingsMainFragment.remindKey);
        SettingsRoute.tapInDialog(host, host.app().getString(R.string.co));
        host.run(61000);

        SettingsRoute.grantNotificationAccess(host.app());
        host.run(1100);
        // the settings do not come back over the system's page with the toast
        assertTrue(host.top() instanceof KNotificationGuideActivity);
        assertNotEquals(host.app().getString(R.string.dv), ShadowToast.getTextOfLatestToast());
    }
}
