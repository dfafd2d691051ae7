package com.cmcm.livelock.cover;

import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.ui.cover.CoverState;
import com.cmcm.livelock.ui.cover.LockerService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** With the locker switched off, the screen goes off and on without a cover. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LockerOffTest {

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
    public void aLockerSwitchedOffShowsNoCover() throws Exception {
        host = Device.start();
        // no screen of the tree switches the locker off: the setting is stored as a switch would store it
        LockerSettings.getInstance().setLockerEnableNew(false);
        host.launch();
        host.screenOff();
        host.screenOn();
        host.run(1000);
        assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
        assertNull(host.service(LockerService.class));
        assertFalse(CoverState.isShowing());
    }
}
