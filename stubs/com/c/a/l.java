/*
 * Stand-in for an unidentified crash/analytics SDK facade (com.c.a.l) that the app sets up at
 * start: a(String) channel, a(int) a limit, a(String, String) a custom key/value, a(Context,
 * String) start with the app key. It keeps the values for the process; nothing is collected or
 * sent.
 */
package com.c.a;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class l {

    private static volatile String channel;
    private static volatile int limit;
    private static final Map<String, String> customValues = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static volatile Context context;
    private static volatile String appKey;

    public static void a(String channelName) {
        channel = channelName;
    }

    public static void a(int value) {
        limit = value;
    }

    public static void a(String key, String value) {
        customValues.put(key, value);
    }

    public static void a(Context ctx, String key) {
        context = ctx.getApplicationContext();
        appKey = key;
    }
}
