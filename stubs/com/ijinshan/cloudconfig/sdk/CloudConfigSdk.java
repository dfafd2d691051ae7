/*
 * Stand-in for the vendor's cloud-config SDK (com.ijinshan.cloudconfig): its set-up. init gives it
 * the context whose files dir holds the config file; setProduct/setListener describe the app;
 * commit ends the set-up, and only then do config requests go out (ones asked for earlier wait for
 * it), so they carry the complete app facts.
 */
package com.ijinshan.cloudconfig.sdk;

import android.content.Context;

import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfig;

public class CloudConfigSdk {

    private static volatile Context context;
    private static volatile boolean debug;
    private static volatile int channel;
    private static volatile String product;
    private static volatile CloudConfigListener listener;
    private static volatile boolean committed;

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** With debug on, the SDK logs its requests and their outcome. */
    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setProduct(int channelId, String productName) {
        channel = channelId;
        product = productName;
    }

    public static void setListener(CloudConfigListener configListener) {
        listener = configListener;
    }

    public static void commit() {
        committed = true;
        CloudConfig.getInstance().runPending();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static int getChannel() {
        return channel;
    }

    public static String getProduct() {
        return product;
    }

    public static CloudConfigListener getListener() {
        return listener;
    }

    public static boolean isCommitted() {
        return committed;
    }
}
