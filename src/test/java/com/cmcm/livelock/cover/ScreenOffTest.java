/*
 * Drives one launch through screen off and on and checks what the cover shows: the service in the
 * foreground, the cover as an activity, the default video's frame in a screenshot, the charging
 * text, the clock and date, the battery icon level and the player's controls. Battery state is
 * broadcast sticky before the screen goes off, and a second broadcast while the cover shows checks
 * that the icon follows it. Screenshots go under the buildDir system property, or target when it
 * is unset.
 */
package com.cmcm.livelock.cover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.MainCoverActivity;
import com.cmcm.livelock.ui.cover.controller.CoverControlModeUtils;
import com.cmcm.livelock.ui.widget.statusbar.ChargeSmallIcon;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen goes off: the cover shows over everything with the current video, the time and the battery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ScreenOffTest {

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
    public void screenOffShowsTheCoverWithTheVideoTimeAndBattery() throws Exception {
        host = Device.launch();
        assertTrue(host.top() instanceof MainActivity);
        // the home screen started the locker service, in the foreground
        LockerService locker = host.service(LockerService.class);
        assertNotNull(locker);
        // The shadow keeps the notification last passed to startForeground; a non-null one shows
        // that the service went to the foreground.
        assertNotNull(shadowOf(locker).getLastForegroundNotification());
        // Sent before screenOff, so the sticky broadcast is already there when the cover registers
        // for battery changes.
        Device.battery(host, 57, true);

        host.screenOff();
        // the mode the rules pick on this device (Android N+ with a navigation bar): an activity
        assertFalse(CoverControlModeUtils.isFloatWindowMode());
        assertTrue(host.top() instanceof MainCoverActivity);
        // the current video (the bundled default one) shows its frame until it plays
        File shot = new File(System.getProperty("buildDir", "target"), "cover/screen-off.png");
        // The screenshot is written to a file and then decoded back, so the pixel check reads
        // exactly what was saved.
        host.shot(shot);
        Bitmap frame;
        try (InputStream in = host.app().getAssets().open("default_video_image.jpg")) {
            frame = BitmapFactory.decodeStream(in);
        }
        // The centre pixel of default_video_image.jpg is compared with pixel (270, 500) of the
        // screenshot, within the tolerance of assertSameColor.
        assertSameColor(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2), BitmapFactory.decodeFile(shot.getPath()).getPixel(270, 500));
        assertTrue(host.texts().contains("Charging 57%"));

        host.screenOn();
        host.run(1500);
        host.shot(new File(shot.getParentFile(), "screen-on.png"));
        // The pattern follows the device's 12/24-hour setting; hh:mm gives 12-hour times such as
        // 03:07.
        String pattern = DateFormat.is24HourFormat(host.app()) ? "HH:mm" : "hh:mm";
        String time = ((TextView) host.view(R.id.l8)).getText().toString();
        // The clock text may have been set in the minute before, so both times pass: read at
        // 10:00:05 on a 24-hour device, either 09:59 or 10:00 is accepted.
        assertTrue(time, Arrays.asList(new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - 60000)),
                new SimpleDateFormat(pattern).format(new Date())).contains(time));
        // The date is formatted in the default locale as short day name, day and month, e.g. Tue
        // 05/03.
        assertEquals(new SimpleDateFormat("EEE dd/MM", Locale.getDefault()).format(new Date()),
                ((TextView) host.view(R.id.l9)).getText().toString());
        ChargeSmallIcon charge = host.view(R.id.ks);
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // drawable whose level carries the percentage.
        assertEquals(57, charge.getCompoundDrawables()[2].getLevel());
        Device.battery(host, 58, true);
        // Device.battery settles the host after broadcasting, so the level is read right after
        // with no run.
        assertEquals(58, charge.getCompoundDrawables()[2].getLevel());
        // the player plays the current video: its progress bar and sound button show
        assertEquals("default_video.mp4", DeviceMedia.playing().getName());
        assertEquals(View.VISIBLE, host.view(R.id.kl).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.kn).getVisibility());
    }

    /**
     * Passes when red, green and blue each differ by at most 7; alpha is ignored. E.g. 0xff808080
     * against 0xff878080 passes (red off by 7) and against 0xff888080 fails (off by 8).
     */
    private static void assertSameColor(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
