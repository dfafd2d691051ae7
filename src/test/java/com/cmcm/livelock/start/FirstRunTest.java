package com.cmcm.livelock.start;

import android.content.ComponentName;
import android.provider.Settings;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.message.service.NotificationListener;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.settings.ui.activity.PermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.cmcm.livelock.start.Home.tabs;
import static com.cmcm.livelock.start.Home.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The first run after installing: the launcher opens the permission guide over the home screen, which
 * waits for it (request 1). Leaving the guide leaves the app; once the system holds the access the guide
 * lets the home through. (The guide's own button route to the system page is settings/PermissionGuideTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FirstRunTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.setLatency(200);
    }

    @Test
    public void launcherOpensThePermissionGuide() throws Exception {
        Host host = new Host();
        host.launch();
        until(host, () -> host.view(R.id.m2) != null && host.view(R.id.m2).isShown());
        assertTrue(host.top() instanceof PermissionActivity);
        assertTrue(host.texts().contains(host.app().getString(R.string.ft)));
        host.run(200);
        host.shot(new File(System.getProperty("buildDir", "target"), "start/first-run.png"));

        // Back asks first; leaving closes the guide without a result, and the home that waited for it.
        host.back();
        Home.tap(ShadowDialog.getLatestDialog(), host.app().getString(R.string.bz));
        host.settle();
        assertNull(host.top());

        // The system holds the access now (the user allowed it in the system settings): the next start
        // passes the guide, which answers RESULT_OK, and the home stays with the stand-in's categories.
        Settings.Secure.putString(host.app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(host.app(), NotificationListener.class).flattenToString());
        host.launch();
        until(host, () -> tabs(host).size() == 3);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Arrays.asList("Nature", "City", "Animals"), tabs(host));
    }
}
