package com.cmcm.livelock.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alterel.base.crash.LogActivity;
import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.cover.FunctionTestActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The debug screens, opened from outside the app: the test screen's report and cloud-config tests, the log viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DebugScreensTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    private static int reports() {
        int n = 0;
        for (String request : Host.SERVER.getRequests()) {
            n += request.startsWith("POST report.example/") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void testScreenSendsItsReportAndPullsTheCloudConfigAndTheLogViewerShowsTheLogs() throws Exception {
        Host host = new Host();
        Activity tests = host.startActivity(new Intent(host.app(), FunctionTestActivity.class));
        int reports = reports();
        SettingsRoute.findText(tests.getWindow().getDecorView(), host.app().getString(R.string.cover_test_infoc)).performClick();
        for (int i = 0; i < 50 && reports() == reports; i++) {
            host.run(100);
        }
        assertEquals(reports + 1, reports());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Live.screen test https"));
        int toasts = ShadowToast.shownToastCount();
        SettingsRoute.findText(tests.getWindow().getDecorView(), host.app().getString(R.string.cover_test_cube)).performClick();
        host.run(500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        host.back();

        host.startActivity(new Intent(host.app(), LogActivity.class));
        ListView list = host.view(R.id.loglist);
        assertTrue(list.getAdapter().getCount() > 0);
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/log-list.png"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        EditText text = host.view(R.id.log_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getText().toString().contains("[Startup]"));
        host.back();
        assertEquals(View.GONE, text.getVisibility());
        assertTrue(host.top() instanceof LogActivity);
        host.back();
        assertNull(host.top());
    }
}
