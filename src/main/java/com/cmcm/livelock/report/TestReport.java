/*
 * Test event with username and password string fields; the constructor sets both to "".
 */
package com.cmcm.livelock.report;

public class TestReport extends ReportEvent {

    public TestReport() {
        super("livelock_test");
        setUsername("");
        setPassword("");
    }

    public TestReport setUsername(String name) {
        putString("username", name);
        return this;
    }

    public TestReport setPassword(String password) {
        putString("password", password);
        return this;
    }
}
