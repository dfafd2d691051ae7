/*
 * Gives subclasses typed get and put helpers for int, boolean, String and long values. Each one
 * fetches the PrefsStore singleton with the application instance and passes the key and default
 * through unchanged. Reads go through the store's getInt2, getBoolean2, getString2 and getLong2,
 * so the store decides where each value is read or written.
 */
package com.cmcm.livelock.config;

import com.cmcm.livelock.security.App;

public class BaseSettings {

    /**
     * A subclass's default only takes effect when the key has no stored value; the store never
     * writes the default back.
     */
    public int getInt(String key, int defaultValue) {
        return PrefsStore.getInstance(App.getInstance()).getInt2(key, defaultValue);
    }

    public void putInt(String key, int value) {
        PrefsStore.getInstance(App.getInstance()).putInt(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return PrefsStore.getInstance(App.getInstance()).getBoolean2(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        PrefsStore.getInstance(App.getInstance()).putBoolean(key, value);
    }

    public void putString(String key, String value) {
        PrefsStore.getInstance(App.getInstance()).putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return PrefsStore.getInstance(App.getInstance()).getString2(key, defaultValue);
    }


    public void putLong(String key, long value) {
        PrefsStore.getInstance(App.getInstance()).putLong(key, value);
    }


    public long getLong(String key, long defaultValue) {
        return PrefsStore.getInstance(App.getInstance()).getLong2(key, defaultValue);
    }

}
