/*
 * Tracks named flags that all start false and calls a listener when every one is marked done;
 * markDone is synchronized, so several threads may mark flags.
 */
package com.cmcm.livelock.util;

import java.util.HashMap;

public class FlagGroup {

    private HashMap<String, Boolean> flags = new HashMap<String, Boolean>();
    private OnAllSetListener callback;

    private FlagGroup(OnAllSetListener cb, String ... flagNames) {
        callback = cb;
        for(String flag: flagNames) {
            flags.put(flag, false);
        }
    }

    public static FlagGroup create(OnAllSetListener cb, String ... flagNames) {
        return new FlagGroup(cb, flagNames);
    }

    public synchronized void markDone(String flag) {
        if(flags.containsKey(flag)) {
            flags.put(flag, true);
        }
        // This check runs even for unknown names, so with no flags the first call fires the
        // callback, and each call after all flags are set fires it again.
        if(!flags.containsValue(false)) {
            if(callback != null) callback.onAllSet();
        }
    }

    public interface OnAllSetListener {
        void onAllSet();
    }
}
