/*
 * Checks that a right swipe on h9 ends the cover: the cover activity and its playback go,
 * MainActivity is on top again, and a later screen off brings the cover back. One test first moves
 * to another video of the play list with a left swipe; another makes the keyguard secure and sees
 * DismissKeyguardActivity carry FLAG_DISMISS_KEYGUARD and finish itself. All of them start from
 * Device.launch or Device.start, so the lazy application setting on the class is needed.
 */
package com.cmcm.livelock.cover;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.DismissKeyguardActivity;
import com.cmcm.livelock.cache.Phone;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.ui.cover.CoverState;
import com.cmcm.livelock.ui.cover.MainCoverActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Swiping the cover to the right unlocks, whichever video of the play list shows: the cover goes, and a
 * secure keyguard is dismissed after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class UnlockTest {

    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Shared setup for two tests: it assigns the host field that close() needs, cycles the screen
     * and waits 1.5 s, then checks that the cover activity is on top with a file playing.
     */
    private void showCover() throws Exception {
        host = Device.launch();
        host.screenOff();
        host.screenOn();
        host.run(1500);
        assertTrue(host.top() instanceof MainCoverActivity);
        assertTrue(DeviceMedia.playing() != null);
    }

    @Test
    public void swipeRightRemovesTheCover() throws Exception {
        showCover();
        Device.swipeRight(host, host.view(R.id.h9));
        host.run(500);
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(CoverState.isShowing());
        assertNull(MainCoverActivity.instance);
        assertNull(DeviceMedia.playing());
        // the next time the screen goes off the cover is back
        host.screenOff();
        host.screenOn();
        host.run(1500);
        assertTrue(host.top() instanceof MainCoverActivity);
        assertTrue(DeviceMedia.playing() != null);
    }

    @Test
    public void swipeRightUnlocksOnAVideoAfterTheFirst() throws Exception {
        host = Device.start();
        // Battery at 80 % unplugged and a Wi-Fi network are set before launch, so they already
        // hold when the app first runs.
        Phone.battery(host, 80, false);
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        host.launch();
        final File files = host.app().getFilesDir();
        // Waits until both clip files exist in the files dir, so more than one video can be on
        // hand before the screen goes off.
        Phone.await(host, "videos cached", new Callable<Boolean>() {
            public Boolean call() {
                return new File(files, "1020-clip2.mp4").exists() && new File(files, "1017-clip2.mp4").exists();
            }
        });
        host.screenOff();
        host.screenOn();
        host.run(1500);
        // The first playing file's name is kept to compare with the one shown after the left
        // swipe.
        String first = DeviceMedia.playing().getName();
        // a left swipe moves the cover on to the next video of the play list
        Device.swipeLeft(host, host.view(R.id.h9));
        host.run(1500);
        assertTrue(host.top() instanceof MainCoverActivity);
        assertNotEquals(first, DeviceMedia.playing().getName());
        Device.swipeRight(host, host.view(R.id.h9));
        host.run(500);
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(CoverState.isShowing());
    }

    @Test
    public void withASecureKeyguardTheSwipeDismissesIt() throws Exception {
        showCover();
        KeyguardManager keyguard = (KeyguardManager) host.app().getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard turns secure only after the cover is up, just before the swipe that
        // unlocks.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        Device.swipeRight(host, host.view(R.id.h9));
        // Read right after the swipe, before any host.run moves time on, so the dismiss activity
        // is still alive on top.
        Activity dismiss = host.top();
        assertTrue(String.valueOf(dismiss), dismiss instanceof DismissKeyguardActivity);
        // The flag bit is tested on the activity's window attributes.
        assertTrue((dismiss.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        // it finishes itself after 300 ms, leaving the screen the user unlocked to
        host.run(400);
        assertTrue(dismiss.isDestroyed());
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(CoverState.isShowing());
    }
}
