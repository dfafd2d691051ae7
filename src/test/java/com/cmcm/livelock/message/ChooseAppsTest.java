/*
 * Launches the system side with five apps, opens the app list through the drawer and settings, and
 * checks how the list is ordered. It then taps two apps to flip whether they are chosen, leaves
 * settings, and posts three messages while the screen is off. Once the screen is on, it checks
 * which apps' messages reach the rows. SystemSide holds the listener and the posting of
 * notifications; its host is the Host used for views, taps and screenshots.
 */
package com.cmcm.livelock.message;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.settings.ui.activity.AppDrawerControllerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user chooses which apps' messages show on the cover (home -> drawer -> Settings -> apps): the
 * chosen apps stand on top, the others in A-Z groups; a choice made there decides what shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ChooseAppsTest {

    @BeforeClass
    public static void server() {
        // Reading Host.SERVER initializes the Host class once, before the test launches anything.
        Host.SERVER.getBase();
    }

    @Test
    public void choosingAndUnchoosingAnAppChangesWhichAppsShow() throws Exception {
        // The arguments alternate package name and label, five pairs in all.
        SystemSide system = SystemSide.launch("com.tencent.mm", "WeChat", "org.telegram.messenger", "Telegram",
                "com.Slack", "Slack", "com.android.calculator2", "Calculator", "com.whatsapp", "WhatsApp");
        Host host = system.host;
        system.bindListener();
        ((DrawerLayout) host.view(R.id.e0)).openDrawer(Gravity.START);
        // Running frames lets the drawer finish opening before its items are tapped.
        host.frames(500);
        // The labels tapped come from the app's own strings, so the taps match whatever text the
        // resources hold.
        system.tap(host.app().getString(R.string.ej));
        system.tap(host.app().getString(R.string.settings_pref_app_drawer));
        system.until(() -> host.top() instanceof AppDrawerControllerActivity && host.texts().contains("Slack"));
        File shots = new File(System.getProperty("buildDir", "target"), "messages");
        host.shot(new File(shots, "apps.png"));
        // Apps already chosen come first, then the More header, then the rest under letter
        // headers; starting the sublist at the first chosen label drops texts shown above the
        // list.
        assertEquals(Arrays.asList("Telegram", "WeChat", "WhatsApp", "More", "C", "Calculator", "S", "Slack"),
                host.texts().subList(host.texts().indexOf("Telegram"), host.texts().size()));

        // the choices go through the binder to the service process, which stores them
        NetworkUtil.setProcessName(host.app().getPackageName() + ":service");
        // The first tap adds an app that was not chosen and the second removes one that was; the
        // rows asserted at the end show both flips.
        system.tap("Slack");
        system.tap("WeChat");
        // The main process name is restored so that nothing after this runs as the service
        // process.
        NetworkUtil.setProcessName(host.app().getPackageName());
        host.shot(new File(shots, "apps-chosen.png"));
        host.back();
        host.back();

        host.screenOff();
        system.post("com.tencent.mm", 1, system.message("Ann", "hello"));
        system.post("com.Slack", 3, system.message("Carol", "lunch?"));
        system.post("org.telegram.messenger", 7, system.bigText("Bob", "see you at 8"));
        host.screenOn();
        // until returns whether the condition was met, so a timeout fails here rather than at the
        // list comparison.
        assertTrue(system.until(() -> system.rows().size() == 2));
        // The message from the app that was unchosen never shows; of the two rows, the one posted
        // later comes first.
        assertEquals(Arrays.asList("Bob|see you at 8|", "Carol|lunch?|"), system.rows());
    }
}
