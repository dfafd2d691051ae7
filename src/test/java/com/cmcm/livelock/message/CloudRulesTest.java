package com.cmcm.livelock.message;

import android.net.ConnectivityManager;

import com.cmcm.livelock.cache.Phone;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Parsing rules from the cloud: when the cloud config names a new rule file, the app downloads it,
 * checks it and parses the next notifications by its rules (here: WhatsApp's sender becomes the
 * row's title, and its "N new messages" summaries are left out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CloudRulesTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void downloadedRulesChangeHowTheNextMessagesShow() throws Exception {
        SystemSide system = SystemSide.launch("com.whatsapp", "WhatsApp");
        Host host = system.host;
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        // the config the service fetches next (20 s after it started) names a new rule file
        Host.SERVER.answer("cloudconfig.example/config/get", "cloud_config_rules.json");
        system.bindListener();
        host.screenOff();
        system.post("com.whatsapp", 1, system.bigText("Ann", "hello"));
        host.screenOn();
        system.until(() -> !system.rows().isEmpty());
        assertEquals(Collections.singletonList("WhatsApp|Ann: hello|"), system.rows());

        Phone.later(host, 20000);
        // the file is checked against the config's md5 and stored, then its download is announced
        Phone.await(host, "the rule file", () -> PrefsStore.getInstance(host.app()).getInt2("notify_show_version", -1) == 2);
        host.settle();
        system.post("com.whatsapp", 1, system.bigText("2 new messages", "2 new messages"));
        system.post("com.whatsapp", 2, system.bigText("Ann", "are you coming?"));
        system.until(() -> system.rows().size() == 2);
        assertEquals(Arrays.asList("Ann|are you coming?|", "WhatsApp|Ann: hello|"), system.rows());
    }
}
