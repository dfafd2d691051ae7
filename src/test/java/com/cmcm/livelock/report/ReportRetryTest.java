/*
 * Checks that a report whose upload the server refuses stays in the kinfoc2 cache and is sent
 * again later, first after a connectivity broadcast and then when the upload alarm fires. It
 * borrows ReportUploadTest's helpers to count POSTs and cache files, decode the last upload body
 * and step the host until a condition holds. Host.SERVER is static and shared between tests, so
 * refused() takes it down and brings it back up, and the @After hook restores it if an assertion
 * fails while it is down.
 */
package com.cmcm.livelock.report;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cmcm.livelock.host.Host;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.cmcm.livelock.report.ReportUploadTest.ENDPOINT;
import static com.cmcm.livelock.report.ReportUploadTest.files;
import static com.cmcm.livelock.report.ReportUploadTest.rows;
import static com.cmcm.livelock.report.ReportUploadTest.uploads;
import static com.cmcm.livelock.report.ReportUploadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cached reports stay until an upload succeeds; the Uploader sends them again on a connectivity change
 * (20 s later) and on its repeating alarm (every 4 h).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRetryTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void serverUp() {
        Host.SERVER.setDown(false);
    }

    @Test
    public void aRefusedUploadIsKeptAndSentOnTheNextConnectionOrAlarm() throws IOException {
        Host host = new Host();
        Context app = host.app();
        File cache = new File(app.getFilesDir(), "kinfoc2");
        // Lets start-up work run and waits for the cache to drain, so the later count of one file
        // comes only from this test's report.
        host.run(2000);
        assertTrue(waitFor(host, () -> files(cache) == 0));

        refused(host, cache, (byte) 4);
        // A stray file that holds no cache entry. The cache must still end empty, so the Uploader
        // has to remove it as well as the real row.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "1/0_0"))) {
            out.write("not a cache entry".getBytes());
        }
        long before = uploads();
        // The broadcast uploads nothing within 15 s. After 5 s more, 20 s in all, the retry must
        // have sent the cached row.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(15000);
        assertEquals(before, uploads());
        host.run(5000);
        assertTrue(waitFor(host, () -> uploads() > before && files(cache) == 0));
        // Only the action 4 row is in the body, so the stray file was not sent as a row.
        assertEquals("[livelock_tips {action=4}]", rows(Host.SERVER.getBody(ENDPOINT)).toString());

        refused(host, cache, (byte) 5);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Matches the Uploader's alarm by the action of its saved intent; if several match, the
        // last one found is kept.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ((app.getPackageName() + ".kinfc2_upload").equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarm = a;
            }
        }
        assertNotNull(alarm);
        // 4 h is 4 * 3600 * 1000 = 14,400,000 ms.
        assertEquals(4 * 3600 * 1000L, alarm.interval);
        // Firing the alarm by hand must upload the action 5 row left behind by the second refused
        // call.
        alarms.fireAlarm(alarm);
        assertTrue(waitFor(host, () -> files(cache) == 0));
        assertEquals("[livelock_tips {action=5}]", rows(Host.SERVER.getBody(ENDPOINT)).toString());
    }

    /** Sends a report while the server refuses uploads: the upload is tried and the row stays cached. */
    private static void refused(Host host, File cache, byte action) {
        long before = uploads();
        Host.SERVER.setDown(true);
        TipsReport.report(action);
        // Waits until the refused POST has reached the server, then runs 200 ms more so the app
        // handles the failure before the cache is counted.
        assertTrue(waitFor(host, () -> uploads() > before));
        host.run(200);
        assertEquals(1, files(cache));
        Host.SERVER.setDown(false);
    }
}
