package com.cmcm.livelock.login.state;

/**
 * EventBus event about the account: event 0 = signed in, 1 = sign-in failed or cancelled,
 * 2 = signed out. The extra is the request code the sign-in was started with (0 if none).
 */
public class LoginStatus {

    public static final int EVENT_LOGGED_IN = 0;
    public static final int EVENT_LOGIN_FAILED = 1;
    public static final int EVENT_LOGGED_OUT = 2;

    private final int event;
    private final int extra;

    public LoginStatus(int event, int extra) {
        this.event = event;
        this.extra = extra;
    }

    public int getEvent() {
        return event;
    }

    public int getExtra() {
        return extra;
    }
}
