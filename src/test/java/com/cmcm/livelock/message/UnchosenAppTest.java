package com.cmcm.livelock.message;

import com.cmcm.livelock.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** A notification of an app the user has not chosen (nor is a known messaging app) stays off the cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class UnchosenAppTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void notificationOfAnAppNotChosenDoesNotShow() throws Exception {
        SystemSide system = SystemSide.launch("com.Slack", "Slack", "com.tencent.mm", "WeChat");
        Host host = system.host;
        system.bindListener();
        host.screenOff();
        system.post("com.Slack", 3, system.message("Carol", "lunch?"));
        system.post("com.tencent.mm", 1, system.message("Ann", "hello"));
        host.screenOn();
        // the messages are handled in order: once WeChat's shows, Slack's has been turned away
        system.until(() -> !system.rows().isEmpty());
        assertEquals(Collections.singletonList("Ann|hello|"), system.rows());
    }
}
