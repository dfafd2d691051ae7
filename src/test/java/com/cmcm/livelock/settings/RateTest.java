/*
 * Opens the Rate option of the feedback dialog from the settings and checks that a VIEW intent for
 * this package's store details page is sent out, then that RatingGuideActivity comes on top. A
 * lifecycle callback registered before the tap logs the guide's resume and destroy times from
 * SystemClock.uptimeMillis(). The test requires at least 1000 between the tap and the resume, and
 * at least 3000 between the resume and the destroy. Lifecycle is an empty
 * ActivityLifecycleCallbacks base, so the anonymous callback overrides only the two events it
 * records.
 */
package com.cmcm.livelock.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.fragment.SettingsMainFragment;
import com.cmcm.livelock.ui.RatingGuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings -> Feedback -> Rate: the store page opens and the rating guide plays over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RateTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void rateOpensTheStorePageAndPlaysTheRatingGuide() throws Exception {
        Host host = new Host();
        SettingsRoute.grantNotificationAccess(host.app());
        host.launch();
        SettingsRoute.openSettings(host);
        SettingsRoute.tapPreference(host, SettingsMainFragment.feedbackKey);
        // The guide's animation runs with the display's frames: its start and end are taken as they come.
        final List<String> guide = new ArrayList<>();
        // Registered before the tap so the guide's first resume is not missed; entries are
        // appended in event order, so index 0 must be the resume.
        host.app().registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof RatingGuideActivity) {
                    guide.add("resumed " + SystemClock.uptimeMillis());
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof RatingGuideActivity) {
                    guide.add("destroyed " + SystemClock.uptimeMillis());
                }
            }
        });
        // Read just before the tap, so the gap to the guide's resume is measured from the user's
        // tap.
        long tapped = SystemClock.uptimeMillis();
        SettingsRoute.tapInDialog(host, host.app().getString(R.string.settings_rate));

        Intent store = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // endsWith leaves the scheme and host open; for a package p the data must end in
        // details?id=p.
        assertTrue(store.getDataString().endsWith("details?id=" + host.app().getPackageName()));
        // Polls at most 20 rounds of run(100), 2000 in all, which is more than the required 1000
        // delay before the guide shows.
        for (int i = 0; i < 20 && !(host.top() instanceof RatingGuideActivity); i++) {
            host.run(100);
        }
        assertTrue(host.top() instanceof RatingGuideActivity);
        host.run(800);
        host.shot(new File(System.getProperty("buildDir", "target"), "settings/rating-guide.png"));
        // Together with the 800 before the shot, 3800 pass after the guide is first seen, enough
        // for a destroy that comes 3000 after the resume.
        host.run(3000);
        // Exactly two entries, one resume and one destroy; a second resume of the guide would add
        // a third entry and fail here.
        assertEquals(2, guide.size());
        // Each entry carries its label as a prefix, so cutting the label's length leaves only the
        // number.
        long resumed = Long.parseLong(guide.get(0).substring("resumed ".length()));
        long destroyed = Long.parseLong(guide.get(1).substring("destroyed ".length()));
        assertTrue(resumed - tapped >= 1000);
        assertTrue(destroyed - resumed >= 3000);
    }

    /**
     * All seven methods are empty, so a subclass has to override only the events it cares about.
     */
    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) {
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityResumed(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        public void onActivityDestroyed(Activity a) {
        }
    }
}
