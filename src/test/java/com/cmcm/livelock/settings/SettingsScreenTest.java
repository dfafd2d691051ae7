/*
 * Works through the settings screen with notification access granted before launch, so the message
 * switch starts checked. Each switch tap is checked against the stored value in LockerSettings or
 * ContentSettings. Each option dialog is checked against both the stored value and the row's
 * summary. Some rows depend on others: secureKey hides while the message switch is off, and
 * notificationGuideKey and repeatKey hide while notificationSwitchKey is off. Leaving with back
 * and opening the settings again checks that each switch and summary matches the stored values,
 * including the hidden rows once their switch is turned back on.
 */
package com.cmcm.livelock.settings;

import android.preference.TwoStatePreference;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.SettingsActivity;
import com.cmcm.livelock.settings.ui.fragment.SettingsMainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screen, reached from the start: home -> drawer -> Settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SettingsScreenTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    /**
     * Throws a NullPointerException when the row is hidden, so it is used only for rows that show;
     * hidden rows are checked with shown() and assertNull instead.
     */
    private static boolean checked(Host host, String key) {
        return ((TwoStatePreference) SettingsRoute.shown(host, key)).isChecked();
    }

    /** Each switch and option dialog stores its value, and the screen shows the stored values when opened again. */
    @Test
    public void switchesAndDialogsStoreTheirValuesAndShowThemAgain() throws Exception {
        Host host = new Host();
        // With the access granted before launch, the message switch starts on and can be toggled
        // directly, without the access dialog.
        SettingsRoute.grantNotificationAccess(host.app());
        host.launch();
        SettingsRoute.openSettings(host);
        assertTrue(host.top() instanceof SettingsActivity);
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/settings.png"));
        LockerSettings locker = LockerSettings.getInstance();
        ContentSettings content = ContentSettings.getInstance();
        String favorites = host.app().getString(R.string.g5);

        assertTrue(checked(host, SettingsMainFragment.remindKey));
        // The first tap turns the message switch off and hides secureKey; the second turns it back
        // on so that secureKey can be tapped.
        SettingsRoute.tapPreference(host, SettingsMainFragment.remindKey);
        assertFalse(locker.isMessageNotifySwitch());
        assertNull(SettingsRoute.shown(host, SettingsMainFragment.secureKey));
        SettingsRoute.tapPreference(host, SettingsMainFragment.remindKey);
        assertTrue(locker.isMessageNotifySwitch());
        SettingsRoute.tapPreference(host, SettingsMainFragment.secureKey);
        assertTrue(content.isMessageNotifySecretProtect());
        SettingsRoute.tapPreference(host, SettingsMainFragment.lockSwitchKey);
        assertFalse(locker.isPlayCompletely());
        SettingsRoute.tapPreference(host, SettingsMainFragment.vibrateKey);
        assertFalse(locker.isPlayRecursive());

        SettingsRoute.tapPreference(host, SettingsMainFragment.notificationGuideKey);
        SettingsRoute.tapInDialog(host, "16 hours");
        // 57600000 is 16 × 60 × 60 × 1000, sixteen hours in milliseconds; the choice also sets the
        // current video's remaining time to that full period.
        assertEquals(57600000L, locker.getAutoSwitchVideoDuration());
        assertEquals(57600000L, locker.getCurrentVideoRemainTime());
        assertEquals("16 hours", SettingsRoute.shown(host, SettingsMainFragment.notificationGuideKey).getSummary());

        // "Favorites" is refused while there is none, and taken once there is one
        int opt = locker.getAutoSwitchVideoOpt();
        SettingsRoute.tapPreference(host, SettingsMainFragment.repeatKey);
        SettingsRoute.tapInDialog(host, favorites);
        host.run(300);
        assertEquals(host.app().getString(R.string.dj), ShadowToast.getTextOfLatestToast());
        assertEquals(opt, locker.getAutoSwitchVideoOpt());
        // One collected video, with id 101, is enough for the Favorites option to be accepted.
        VideoInfo video = new VideoInfo();
        video.setVideoId("101");
        VideoInfoModel.getInstance().collectVideo(video); // as a video's favourite button does
        SettingsRoute.tapPreference(host, SettingsMainFragment.repeatKey);
        SettingsRoute.tapInDialog(host, favorites);
        host.run(300);
        // Once Favorites is accepted, the stored option reads 1 and the row's summary shows the
        // option's text.
        assertEquals(1, locker.getAutoSwitchVideoOpt());
        assertEquals(favorites, SettingsRoute.shown(host, SettingsMainFragment.repeatKey).getSummary());

        SettingsRoute.tapPreference(host, SettingsMainFragment.notificationSwitchKey);
        assertFalse(locker.isAutoSwitchVideo());
        // Turning notificationSwitchKey off hides the duration row; the assertNull after reopening
        // shows that repeatKey is hidden as well.
        assertNull(SettingsRoute.shown(host, SettingsMainFragment.notificationGuideKey));

        // After back and reopening, the checks below can pass only if the screen takes its values
        // from what was stored.
        host.back();
        SettingsRoute.openSettings(host);
        assertTrue(checked(host, SettingsMainFragment.remindKey));
        assertTrue(checked(host, SettingsMainFragment.secureKey));
        assertFalse(checked(host, SettingsMainFragment.lockSwitchKey));
        assertFalse(checked(host, SettingsMainFragment.vibrateKey));
        assertFalse(checked(host, SettingsMainFragment.notificationSwitchKey));
        assertNull(SettingsRoute.shown(host, SettingsMainFragment.repeatKey));
        // Turning the switch back on shows both hidden rows with the summaries chosen earlier, so
        // hiding them did not clear the stored choices.
        SettingsRoute.tapPreference(host, SettingsMainFragment.notificationSwitchKey);
        assertTrue(locker.isAutoSwitchVideo());
        assertEquals("16 hours", SettingsRoute.shown(host, SettingsMainFragment.notificationGuideKey).getSummary());
        assertEquals(favorites, SettingsRoute.shown(host, SettingsMainFragment.repeatKey).getSummary());
    }
}
