package com.cmcm.livelock.helper;

import android.content.Context;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.settings.LocaleInfo;

/**
 * The key that tells the user's setup apart in logs and crash mails: the app's language and
 * country, e.g. "en_US".
 */
public class AccountKeyProvider {

    public static String buildAccountKey(Context context) {
        try {
            LocaleInfo info = PrefsStore.getInstance(context).buildLocaleSettings(context);
            return info.getLanguage() + "_" + info.getCountry();
        } catch (Exception e) {
            return "";
        }
    }
}
