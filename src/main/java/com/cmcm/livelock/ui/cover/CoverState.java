/*
 * Tracks the cover lifecycle in one static counter. Adding the cover moves it from idle (0) to
 * paused (1), start show moves it from paused to started (2), stop show moves it back to paused,
 * and removal returns it to idle. Each transition is a compare-and-set from exactly one expected
 * state. A call made in any other state leaves the state as it is, and throws only when debugMode
 * is true.
 */
package com.cmcm.livelock.ui.cover;

import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class CoverState {
    /**
     * STATE_IDLE is a compile-time constant, so using it before its declaration still gives 0.
     */
    private static AtomicInteger state = new AtomicInteger(CoverState.STATE_IDLE);
    private static boolean debugMode = false;
    private static final int STATE_IDLE = 0, STATE_PAUSE = 1, STATE_START = 2;

    public static synchronized boolean isShowing() {
        // True for both paused and started.
        return state.get() > STATE_IDLE;
    }

    public static synchronized boolean isStartedShowing() {
        return state.get() > STATE_PAUSE;
    }
    
    public static synchronized int getState() {
        return state.get();
    }

    public static synchronized void handleCoverAdd() {
        SystemInfoLogger.debug("CoverStateTest", "onCoverAdd");
        // A second handleCoverAdd finds state 1, the CAS fails, and the call is silently ignored
        // unless debugMode is set.
        if (!state.compareAndSet(STATE_IDLE, STATE_PAUSE) && debugMode) {
            CoverStateException.throwStatusError(STATE_IDLE);
        }
    }

    public static synchronized void handleStartShow() {
        SystemInfoLogger.debug("CoverStateTest", "onCoverStartShow");
        if (!state.compareAndSet(STATE_PAUSE, STATE_START) && debugMode) {
            CoverStateException.throwStatusError(STATE_PAUSE);
        }
    }

    public static synchronized void handleStopShow() {
        SystemInfoLogger.debug("CoverStateTest", "onCoverStopShow");
        if (!state.compareAndSet(STATE_START, STATE_PAUSE) && debugMode) {
            CoverStateException.throwStatusError(STATE_START);
        }
    }

    public static synchronized void handleCoverRemoved() {
        SystemInfoLogger.debug("CoverStateTest", "onCoverRemoved");
        if (!state.compareAndSet(STATE_PAUSE, STATE_IDLE) && debugMode) {
            CoverStateException.throwStatusError(STATE_PAUSE);
        }
    }

    public static class CoverStateException extends Exception {
        public static void throwStatusError(int support) {
            // Throws an unchecked RuntimeException whose message includes both the current state
            // and the state the transition expected.
            throw new RuntimeException("CoverStatusError:now " + CoverState.getState() + ", support " + support);
        }
    } 
}
