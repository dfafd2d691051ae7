package com.cmcm.livelock.config;

/**
 * The one switch that points the app's server URLs at another server: with the system property
 * "livelock.server" (e.g. "http://127.0.0.1:8765") set, "scheme://host/path" becomes
 * "<livelock.server>/host/path"; otherwise the URL is returned unchanged.
 */
public class ServerSetting {

    public static final String PROPERTY = "livelock.server";

    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + "/" + url.substring(scheme + 3);
    }
}
