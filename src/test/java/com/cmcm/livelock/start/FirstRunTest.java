package com.cmcm.livelock.start;

import android.app.Dialog;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;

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
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first run after installing: the launcher opens the permission guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FirstRunTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    /** Runs the app until the condition holds: background work takes real time (20 s at most). */
    static void until(Host host, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherOpensPermissionGuideUntilGranted() throws Exception {
        Host host = new Host();
        host.launch();
        until(host, () -> host.view(R.id.m2) != null);
        assertTrue(host.top() instanceof PermissionActivity);
        assertEquals(View.VISIBLE, host.view(R.id.m2).getVisibility());
        host.shot(new File(System.getProperty("buildDir", "target"), "start/first-run.png"));

        // The user taps Allow: the system's notification-access page is opened.
        host.view(R.id.m2).performClick();
        host.run(500);
        System.out.println("XX top=" + host.top() + " dialogs=" + ShadowDialog.getShownDialogs());
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("XX d " + d + " " + d.isShowing() + " " + d.getOwnerActivity());
        until(host, () -> !host.external.isEmpty());
        System.out.println("XX external=" + host.external + " top=" + host.top());
        // The user grants the access there (the system records the listener) and comes back.
        Settings.Secure.putString(host.app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(host.app(), NotificationListener.class).flattenToString());
        for (int k = 0; k < 10; k++) {
            host.run(500);
            System.out.println("XX " + k + " top=" + host.top());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("XX dialog=" + d + " " + (d == null ? "" : d.isShowing()));
    }
}
