package com.cmcm.livelock.login;

import android.app.Activity;
import android.content.Intent;

import com.cmcm.livelock.login.state.LoginStatus;
import com.cmcm.livelock.util.LogUtil;
import com.facebook.CallbackManager;

import de.greenrobot.event.EventBus;

/**
 * Signs in with Facebook for a screen. The outcome is posted on EventBus as a LoginStatus whose
 * extra is the request code passed to login().
 */
public class FacebookLoginManager {

    private final CallbackManager callbackManager;

    public FacebookLoginManager(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The two flags (progress dialog, profile read) only matter to the sign-in screen, which the
     * SDK stand-in does not have: every attempt ends as a failed sign-in.
     */
    public void login(Activity activity, boolean showProgress, boolean readProfile, int requestCode) {
        LogUtil.info("FacebookLoginManager", "login requested, request code " + requestCode);
        EventBus.getDefault().post(new LoginStatus(LoginStatus.EVENT_LOGIN_FAILED, requestCode));
    }

    /**
     * Hands a screen's activity result to the SDK, which picks out the results of its own screens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
