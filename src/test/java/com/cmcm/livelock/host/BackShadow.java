package com.cmcm.livelock.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as the system handles it for an activity: the framework's Activity.onBackPressed ends in the activity's
 * own finish() (through finishAfterTransition). Robolectric's shadow only marks the activity finishing, which
 * skips an app's finish() override. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class BackShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finishAfterTransition();
    }
}
