package com.cmcm.livelock.login;

import android.app.Activity;
import android.content.Intent;

import com.cmcm.livelock.login.state.LoginStatus;
import com.cmcm.livelock.util.LogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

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
     * Hands the sign-in to the SDK; its answer is posted as a LoginStatus. The progress flag only
     * matters to the SDK's sign-in screen; with readProfile the public profile is asked for.
     */
    public void login(Activity activity, boolean showProgress, boolean readProfile, final int requestCode) {
        LogUtil.info("FacebookLoginManager", "login requested, request code " + requestCode);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                EventBus.getDefault().post(new LoginStatus(LoginStatus.EVENT_LOGGED_IN, requestCode));
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new LoginStatus(LoginStatus.EVENT_LOGIN_FAILED, requestCode));
            }

            @Override
            public void onError(FacebookException error) {
                EventBus.getDefault().post(new LoginStatus(LoginStatus.EVENT_LOGIN_FAILED, requestCode));
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, readProfile
                ? Collections.singletonList("public_profile") : Collections.<String>emptyList());
    }

    /**
     * Hands a screen's activity result to the SDK, which picks out the results of its own screens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
