/*
 * Drives the lock-screen cover through its bottom controls under Robolectric with native graphics.
 * Each test brings the cover up by turning the screen off and on. It then taps views by id,
 * advances the app's run time, and checks settings, the media player's volume, the guide view and
 * the intent sent out. All tests share one Host field that the @After hook closes, so each test
 * must assign it through playingCover before anything else can fail.
 */
package com.cmcm.livelock.cover;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.cover.MainCoverActivity;
import com.cmcm.livelock.ui.cover.widget.LongClickGuideView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cover's bottom controls: the settings pop-up and the share panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CoverControlsTest {

    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void close() {
        host.close();
    }

    /** The cover shown as the screen went off and on, its video playing. */
    private void playingCover() throws Exception {
        // Turning the screen off then on brings the cover up. The 1500 ms of run time lets its
        // video start before the checks.
        host = Device.launch();
        host.screenOff();
        host.screenOn();
        host.run(1500);
        assertTrue(host.top() instanceof MainCoverActivity);
    }

    /** The user taps the video: it pauses (and the controls show) or plays on. */
    private void tapVideo() {
        // The 600 ms of run time after the tap lets the pause and the controls settle before the
        // next view lookup.
        Device.tap(host, host.view(R.id.kv));
        host.run(600);
    }

    @Test
    public void settingsPopupTogglesChangeAutoSwitchCollectAndMute() throws Exception {
        playingCover();
        // mute is on by default: the cover's video plays without sound
        assertTrue(LockerSettings.getInstance().isVolumeMute());
        MediaPlayer player = DeviceMedia.player();
        // A left-channel volume of 0 confirms that mute reached the player, not just the setting.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        tapVideo();

        Device.tap(host, host.view(R.id.l3));
        host.run(600);
        // The value is read before the tap, so the assertion holds whichever value the setting
        // starts with.
        boolean autoSwitch = LockerSettings.getInstance().isAutoSwitchVideo();
        Device.tap(host, host.view(R.id.jv));
        assertEquals(!autoSwitch, LockerSettings.getInstance().isAutoSwitchVideo());
        // The collected state is read from the marked current video before and after the tap, so
        // the tap has to change what that call returns.
        assertEquals(VideoInfo.NOT_COLLECTED, VideoInfoModel.getInstance().getMarkedCurrentVideo().getCollected());
        Device.tap(host, host.view(R.id.jw));
        assertEquals(VideoInfo.COLLECTED, VideoInfoModel.getInstance().getMarkedCurrentVideo().getCollected());
        Device.tap(host, host.view(R.id.k0));
        assertFalse(LockerSettings.getInstance().isVolumeMute());

        // the shade closes the pop-up; a tap on the video plays it on, now with sound
        Device.tap(host, host.view(R.id.ha));
        host.run(600);
        tapVideo();
        // The player is looked up again rather than reused. A volume of 1 then shows that unmuting
        // reached the playback that resumed.
        player = DeviceMedia.player();
        assertNotNull(player);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    /** When the video ends, the long-press guide shows over the cover; a tap on it plays on and ends the guide. */
    @Test
    public void longPressGuideShowsAtTheVideosEndAndATapEndsIt() throws Exception {
        playingCover();
        // 3000 ms more run time lets the video reach its end, which is when the guide is expected.
        host.run(3000);
        LongClickGuideView guide = guide(host.top().getWindow().getDecorView());
        assertNotNull(guide);
        // Saves a screenshot under the buildDir property, or under target when that property is
        // unset. It does not affect the assertions.
        host.shot(new File(System.getProperty("buildDir", "target"), "shots/cover/guide.png"));
        Device.tap(host, guide);
        host.run(600);
        assertFalse(LockerSettings.getInstance().isShowLongClickGuide());
        // The guide's end is checked through its persisted flag, and playback must resume with the
        // default video file.
        assertEquals("default_video.mp4", DeviceMedia.playing().getName());
    }

    /**
     * Searches the window's view tree depth first and returns the first guide in child order, or
     * null.
     */
    private static LongClickGuideView guide(View view) {
        if (view instanceof LongClickGuideView) {
            return (LongClickGuideView) view;
        }
        // The loop condition also stops at once for a leaf, since a leaf is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LongClickGuideView found = guide(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shareItemSendsTheCurrentVideoToThatApp() throws Exception {
        // The package gets an ApplicationInfo with the same package name. It is installed only
        // after the cover is up and before the share panel opens.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = whatsapp.packageName;
        playingCover();
        shadowOf(host.app().getPackageManager()).installPackage(whatsapp);
        tapVideo();

        Device.tap(host, host.view(R.id.l4));
        host.run(600);
        RecyclerView grid = host.view(R.id.pu);
        View item = null;
        // Scans the grid's current children and keeps the last one whose label matches the
        // expected string. The assertNotNull below fails the test if no label matches.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (host.app().getString(R.string.jb).equals(((TextView) child.findViewById(R.id.i9)).getText().toString())) {
                item = child.findViewById(R.id.i8);
            }
        }
        assertNotNull(item);
        Device.tap(host, item);
        host.run(500);

        // The last entry of host.external is the most recent intent the app sent out, which should
        // be the share.
        Intent sent = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The share URL is read from the marked current video after sending, and the text must
        // carry that URL.
        String url = VideoInfoModel.getInstance().getMarkedCurrentVideo().getVideoShareUrl();
        // the text's words and the link stay apart
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains(" " + url));
        // sharing unlocks the cover
        assertFalse(host.top() instanceof MainCoverActivity);
    }
}
