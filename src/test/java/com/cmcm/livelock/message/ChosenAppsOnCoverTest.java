package com.cmcm.livelock.message;

import com.cmcm.livelock.host.Host;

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

/**
 * Notifications of chosen messaging apps, as the system hands them to the listener service, show on
 * the cover's message list, one row a chat with the sender, the newest text and the count; those of
 * an app not chosen (nor a known messaging app) do not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ChosenAppsOnCoverTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void chosenAppsMessagesShowOnTheCoverOneRowAChat() throws Exception {
        SystemSide system = SystemSide.launch("com.tencent.mm", "WeChat", "org.telegram.messenger", "Telegram",
                "com.Slack", "Slack");
        Host host = system.host;
        system.bindListener();
        host.screenOff();
        // each app through its own model: WeChat repeats the sender and a count in the text of its
        // updated notification, Telegram posts an expanded text
        system.post("com.tencent.mm", 1, system.message("Ann", "hello"));
        system.post("com.Slack", 3, system.message("Carol", "lunch?"));
        system.post("org.telegram.messenger", 7, system.bigText("Bob", "see you at 8"));
        system.post("com.tencent.mm", 1, system.message("Ann", "[2]Ann: are you there?"));
        host.screenOn();
        // the messages are handled in order: once the last one shows, Slack's has been turned away
        system.until(() -> system.rows().contains("Ann|are you there?|2"));
        host.shot(new File(System.getProperty("buildDir", "target"), "messages/cover.png"));
        assertEquals(Arrays.asList("Ann|are you there?|2", "Bob|see you at 8|"), system.rows());
    }
}
