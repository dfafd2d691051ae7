/*
 * Login event that sends a single action ID.
 */
package com.cmcm.livelock.report;

public class LoginReport extends ReportEvent {

    public LoginReport() {
        super("livelock_login");
        // The action is first stored with putInt as 0; setAction later writes the same key through
        // putShort.
        putInt("action", 0);
    }

    /**
     * 行为id
     */
    public LoginReport setAction(byte action) {
        putShort("action", action);
        return this;
    }

    public static void report(byte action) {
        LoginReport r = new LoginReport();
        r.setAction(action).report(true);
    }
}
