package com.cmcm.livelock.settings;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.fragment.SettingsMainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class I6ScratchTest {
    @BeforeClass
    public static void server() { Host.SERVER.getBase(); }

    @Test
    public void probe() throws Exception {
        Host host = new Host();
        host.launch();
        for (int i = 0; i < 50 && host.view(R.id.ly) == null; i++) host.run(100);
        host.view(R.id.ly).performClick();
        host.settle();
        SettingsRoute.openSettings(host);
        SettingsRoute.tapPreference(host, SettingsMainFragment.remindKey);
        Host.shot(SettingsRoute.dialog().getWindow().getDecorView(), new File("/tmp/i6-shots/d-access.png"));
        SettingsRoute.dialog().dismiss();
        host.settle();
        SettingsRoute.tapPreference(host, SettingsMainFragment.notificationGuideKey);
        Host.shot(SettingsRoute.dialog().getWindow().getDecorView(), new File("/tmp/i6-shots/d-interval.png"));
        SettingsRoute.dialog().dismiss();
        host.settle();
        SettingsRoute.tapPreference(host, SettingsMainFragment.feedbackKey);
        Host.shot(SettingsRoute.dialog().getWindow().getDecorView(), new File("/tmp/i6-shots/d-feedback.png"));
        SettingsRoute.dialog().dismiss();
        host.settle();
        host.shot(new File("/tmp/i6-shots/settings-bottom.png"));
    }
}
