package com.cmcm.livelock.settings;

import android.os.Environment;
import android.widget.EditText;

import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.FeedbackActivity;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.service.KLocalService;
import com.cmcm.livelock.settings.ui.fragment.SettingsMainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings -> Feedback -> the feedback screen -> KLocalService's upload to the feedback server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FeedbackTest {

    private static final String UPLOAD = "feedback.example/report";

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    private static Host openFeedback() {
        Host host = new Host();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsRoute.grantNotificationAccess(host.app());
        host.launch();
        SettingsRoute.openSettings(host);
        SettingsRoute.tapPreference(host, SettingsMainFragment.feedbackKey);
        SettingsRoute.tapInDialog(host, host.app().getString(R.string.settings_feedback));
        return host;
    }

    private static int uploads() {
        int n = 0;
        for (String request : Host.SERVER.getRequests()) {
            n += request.equals("POST " + UPLOAD) ? 1 : 0;
        }
        return n;
    }

    /** Taps Send and waits for the upload's answer to reach the screen. */
    private static void send(Host host, int uploadsAfter) {
        host.view(R.id.feedback_send).performClick();
        assertFalse(host.view(R.id.feedback_send).isEnabled());
        for (int i = 0; i < 100 && host.top() instanceof FeedbackActivity
                && (uploads() < uploadsAfter || !host.view(R.id.feedback_send).isEnabled()); i++) {
            host.run(100);
        }
        assertEquals(uploadsAfter, uploads());
    }

    @Test
    public void emptyFeedbackIsRefusedAndTextReachesTheServerWithTheLogZip() throws Exception {
        Host host = openFeedback();
        assertTrue(host.top() instanceof FeedbackActivity);
        int before = uploads();
        ((EditText) host.view(R.id.feedback_content)).setText("   ");
        host.view(R.id.feedback_send).performClick();
        host.run(500);
        assertEquals(host.app().getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(host.service(KLocalService.class));
        assertEquals(before, uploads());

        ((EditText) host.view(R.id.feedback_content)).setText("The clock hides the video");
        ((EditText) host.view(R.id.feedback_contact)).setText("me@example.com");
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/feedback.png"));
        Host.SERVER.setDown(true);
        try {
            send(host, before + 1);
        } finally {
            Host.SERVER.setDown(false);
        }
        assertEquals(host.app().getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof FeedbackActivity);
        assertTrue(host.view(R.id.feedback_send).isEnabled());

        send(host, before + 2);
        String body = new String(Host.SERVER.getBody(UPLOAD), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("The clock hides the video_0"));
        assertTrue(body.contains("me@example.com"));
        assertTrue(body.contains("filename=\"log.zip\""));
        assertTrue(body.contains("PK\u0003\u0004"));
        assertTrue(body.contains("_cm_log_/op.log/"));
        assertEquals(host.app().getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(host.top() instanceof FeedbackActivity);
    }
}
