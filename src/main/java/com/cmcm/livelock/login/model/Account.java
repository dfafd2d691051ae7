/*
 * Holds the account as a lazily loaded singleton. getInstance reads the four fields from the
 * preferences file once, and clear empties both the fields and the file. userId and token are
 * public fields.
 */
package com.cmcm.livelock.login.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcm.livelock.security.App;

/**
 * The signed-in community account: server user id and token (sent with the community requests),
 * nickname and avatar url. Kept in its own preferences file so it survives restarts.
 */
public class Account {

    private static final String PREFS_NAME = "account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_AVATAR = "avatar";

    private static Account instance;

    public String userId;
    public String token;
    private String nickname;
    private String avatar;

    /**
     * Only the first call reads preferences, and the class lock makes sure just one instance is
     * ever built.
     */
    public static synchronized Account getInstance() {
        if (instance == null) {
            instance = new Account();
            instance.load();
        }
        return instance;
    }

    private Account() {
    }

    /**
     * Both values must be non-empty: null or "" in either counts as signed out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token);
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public synchronized void clear() {
        userId = null;
        token = null;
        nickname = null;
        avatar = null;
        // apply writes the file in the background, but the fields are already null, so isLoggedIn
        // is false at once.
        prefs().edit().clear().apply();
    }

    private void load() {
        SharedPreferences prefs = prefs();
        // Missing keys read as null, so a fresh install starts signed out.
        userId = prefs.getString(KEY_USER_ID, null);
        token = prefs.getString(KEY_TOKEN, null);
        nickname = prefs.getString(KEY_NICKNAME, null);
        avatar = prefs.getString(KEY_AVATAR, null);
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
