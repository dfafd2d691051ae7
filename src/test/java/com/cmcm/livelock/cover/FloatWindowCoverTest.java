/*
 * Checks that when the mode rules pick a float window, the screen going off and on puts the cover
 * into a view added through the WindowManager instead of an activity, with a video playing under
 * MainActivity, and that a right swipe on h9 hides that view and stops playback.
 * Host.SERVER.getBase() runs once for the class before any host exists, and close() releases the
 * host after each test.
 */
package com.cmcm.livelock.cover;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.ui.cover.CoverState;
import com.cmcm.livelock.ui.cover.controller.CoverControlModeUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** On a device the mode rules give a float window (a listed brand, no navigation bar), the cover is a window of its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FloatWindowCoverTest {

    /**
     * Assigned inside the test; close() calls host.close() with no null check, so a test that
     * fails before assigning it also ends in a NullPointerException.
     */
    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void screenOffShowsTheCoverInAWindowAndTheSwipeRemovesIt() throws Exception {
        // The brand is set before Device.launch, so it is already in place when the app first runs
        // and the mode rules check it.
        ShadowBuild.setBrand("google");
        host = Device.launch();
        assertTrue(CoverControlModeUtils.isFloatWindowMode());
        host.screenOff();
        host.screenOn();
        host.run(1500);
        WindowManager wm = (WindowManager) host.app().getSystemService(Context.WINDOW_SERVICE);
        View cover = null;
        // Robolectric's window manager shadow lists every view added to it; the last one whose
        // tree holds h9 is kept, and cover stays null when no window holds it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.h9) != null) {
                cover = view;
            }
        }
        assertNotNull(cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The cover lives in its own window, so the activity on top is still MainActivity.
        assertTrue(host.top() instanceof MainActivity);
        assertNotNull(DeviceMedia.playing());

        Device.swipeRight(host, cover.findViewById(R.id.h9));
        host.run(500);
        assertFalse(CoverState.isShowing());
        // The swipe is judged by the window view turning GONE, not by its removal from the window
        // manager's list.
        assertEquals(View.GONE, cover.getVisibility());
        assertNull(DeviceMedia.playing());
    }
}
