/*
 * Drives the function test screen and the log viewer, both opened from outside the app. The report
 * test must add exactly one report POST and show a toast. The cloud-config test must schedule the
 * config request alarm with an interval of at least 15 minutes. In the log viewer the first log
 * opens into a text view, and back first hides the text and then closes the screen. Both checks
 * poll the server's request log or the shadow alarm manager in 100 ms steps of the app's clock.
 */
package com.cmcm.livelock.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alterel.base.crash.LogActivity;
import com.cmcm.livelock.R;
import com.cmcm.livelock.cube.CubeManager;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.cover.FunctionTestActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug screens, opened from outside the app: the test screen's report and cloud-config tests, the log viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DebugScreensTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    /**
     * Counts POSTs to any path under the report host, whichever report endpoint is used.
     */
    private static int reports() {
        int n = 0;
        for (String request : Host.SERVER.getRequests()) {
            n += request.startsWith("POST report.example/") ? 1 : 0;
        }
        return n;
    }

    /** The interval of the alarm that requests the cloud config, 0 while none is set. */
    private static long configRequestInterval(Host host) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped; the first one whose saved intent has
            // CubeManager's request action gives the interval.
            if (a.operation != null && CubeManager.ACTION_REQUEST_AD.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.interval;
            }
        }
        return 0;
    }

    @Test
    public void testScreenSendsItsReportAndPullsTheCloudConfigAndTheLogViewerShowsTheLogs() throws Exception {
        Host host = new Host();
        Activity tests = host.startActivity(new Intent(host.app(), FunctionTestActivity.class));
        // The baseline is taken before the click, so reports sent at start-up are not counted.
        int reports = reports();
        SettingsRoute.findText(tests.getWindow().getDecorView(), host.app().getString(R.string.cover_test_infoc)).performClick();
        // The loop stops at the first new request; the equality check after it fails if more than
        // one was sent.
        for (int i = 0; i < 50 && reports() == reports; i++) {
            host.run(100);
        }
        assertEquals(reports + 1, reports());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Live.screen test https"));
        // the cloud-config check picks the hour's interval and schedules the config requests with it
        assertEquals(0, configRequestInterval(host));
        // Only a lower bound of 15 minutes is checked, because the interval differs by hour.
        SettingsRoute.findText(tests.getWindow().getDecorView(), host.app().getString(R.string.cover_test_cube)).performClick();
        for (int i = 0; i < 50 && configRequestInterval(host) == 0; i++) {
            host.run(100);
        }
        assertTrue(configRequestInterval(host) >= TimeUnit.MINUTES.toMillis(15));
        // Closes the test screen before the log viewer is opened.
        host.back();

        host.startActivity(new Intent(host.app(), LogActivity.class));
        ListView list = host.view(R.id.loglist);
        assertTrue(list.getAdapter().getCount() > 0);
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/log-list.png"));
        // Clicking row 0 must show its log in log_text, and that text must hold a [Startup] entry.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        EditText text = host.view(R.id.log_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getText().toString().contains("[Startup]"));
        // The first back only hides the text and keeps LogActivity on top; the second back closes
        // it and leaves no activity.
        host.back();
        assertEquals(View.GONE, text.getVisibility());
        assertTrue(host.top() instanceof LogActivity);
        host.back();
        assertNull(host.top());
    }
}
