/*
 * Makes the function test screen crash and follows the app's crash handling. The process is
 * recorded as killed, the crash feedback screen opens with the log and a dump key in its intent,
 * and a GET carrying that key reaches the crash server's dump path. Then the screen's dialog
 * button sends a mail intent with the log and the key. The exception thrown by performClick comes
 * back to the test, which hands it to the default handler itself.
 */
package com.cmcm.livelock.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.CrashFeedbackActivity;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.ui.cover.FunctionTestActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The test screen's crash: the crash handling set up at the start reports the dump to the crash server
 * (CrashReportService) and opens the crash screen with the log and the dump key, which mails them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CrashScreenTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void crashOpensTheCrashScreenWhichMailsTheLog() throws Exception {
        Host host = new Host();
        // the test screen is opened from outside the app (a developer's shell)
        Activity tests = host.startActivity(new Intent(host.app(), FunctionTestActivity.class));
        // Saves a screenshot under buildDir, or under target when that property is unset; NATIVE
        // graphics mode draws real pixels.
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/function-test.png"));
        View crash = SettingsRoute.findText(tests.getWindow().getDecorView(), host.app().getString(R.string.cover_test_crash));
        try {
            // Only an IllegalStateException counts as the crash. If the click returns, the
            // AssertionError is not caught and fails the test.
            crash.performClick();
            throw new AssertionError("no crash");
        } catch (IllegalStateException e) {
            // the VM hands the exception that ends the main thread to the default handler
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        // The handler must kill the app's own process, which the shadow records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Lets the crash feedback screen start.
        host.run(500);

        assertTrue(host.top() instanceof CrashFeedbackActivity);
        String log = host.top().getIntent().getStringExtra("CrashLogExtra");
        String dumpKey = host.top().getIntent().getStringExtra("DumpKeyExtra");
        assertTrue(log.contains("FunctionTestActivity.onCrash"));
        String report = null;
        // Polls up to 50 times, 100 ms of the app's clock each. The request is matched by this
        // crash's dump key, so a request from another dump is not taken.
        for (int i = 0; i < 50 && report == null; i++) {
            for (String request : Host.SERVER.getRequests()) {
                if (request.startsWith("GET crash.example/dump?") && request.contains("dumpkey=" + dumpKey)) {
                    report = request;
                }
            }
            host.run(100);
        }
        assertNotNull(report);

        assertNotNull(SettingsRoute.dialog());
        SettingsRoute.tapInDialog(host, host.app().getString(R.string.aw));
        // host.external keeps intents sent out of the app; the last one is the mail.
        Intent mail = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(log, mail.getStringExtra(Intent.EXTRA_TEXT));
        // The subject must contain the version name, "-Crash-" and the dump key, joined in that
        // order.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(AppVersion.getVersionName() + "-Crash-" + dumpKey));
        // Once the mail is sent, the crash screen is no longer on top.
        assertTrue(!(host.top() instanceof CrashFeedbackActivity));
    }
}
