/*
 * Lazily creates a single provider that keeps the application instance from App as its context;
 * getInstance is synchronized, so that creation happens only once.
 */
package com.cmcm.livelock.message.provider;

import android.content.Context;

import com.cmcm.livelock.security.App;

public class ContextProvider extends MessageProvider {
    private static ContextProvider instance;
    private Context context;

    private ContextProvider() {
        this.context = App.getInstance();
    }

    public synchronized static ContextProvider getInstance() {
        if (instance == null) {
            instance = new ContextProvider();
        }

        return instance;
    }
}
