package com.cmcm.livelock.login;

import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.state.LoginStatus;

import de.greenrobot.event.EventBus;

/**
 * Account helpers.
 */
public class LoginUtils {

    /**
     * Forgets the account and tells the screens (LoginStatus event 2).
     */
    public static void logout() {
        Account.getInstance().clear();
        EventBus.getDefault().post(new LoginStatus(LoginStatus.EVENT_LOGGED_OUT, 0));
    }
}
