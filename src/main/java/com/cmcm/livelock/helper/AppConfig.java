/*
 * Reads the device's accounts through AccountManager and picks one email for the user; it also
 * builds the store URL for rating the app. getPrimaryEmail uses getAccountNames, which uses
 * getAccounts. The first two pass null on when the accounts can't be read, and getPrimaryEmail
 * turns that into an empty string.
 */
package com.cmcm.livelock.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import com.cmcm.livelock.security.App;

public class AppConfig {

    /**
     * Null when AccountManager throws, for example a SecurityException without the accounts
     * permission.
     */
    public static Account[] getAccounts() {
        Account[] accounts = null;
        AccountManager accountManager = AccountManager.get(App.getInstance());
        try {
            accounts = accountManager.getAccounts();
        } catch (Exception e) {
        }
        return accounts;
    }

    public static String[] getAccountNames() {
        String[] names = null;
        Account[] accounts = getAccounts();
        if (accounts != null) {
            names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                names[i] = accounts[i].name;
            }
        }
        return names;
    }

    public static String getPrimaryEmail() {
        String primaryEmailString = "";
        String gmailString = "";
        String hotmailString = "";
        String yahooString = "";
        String[] accountNameList = getAccountNames();
        if (accountNameList != null) {
            for (String s : accountNameList) {
                boolean bool = TextUtils.isEmpty(s);
                if (!bool && isValidEmail(s)) {
                    String accountString = s.toLowerCase();
                    if ((primaryEmailString.isEmpty()) && (-1 != accountString.lastIndexOf("@gmail.com"))) {
                        primaryEmailString = accountString;
                    } else if ((gmailString.isEmpty()) && (-1 != accountString.lastIndexOf("@hotmail.com"))) {
                        gmailString = accountString;
                    } else if ((hotmailString.isEmpty()) && (-1 != accountString.lastIndexOf("@yahoo.com"))) {
                        hotmailString = accountString;
                    } else {
                        yahooString = accountString;
                    }
                }
            }
        }
        if (primaryEmailString.isEmpty()) {
            if (!gmailString.isEmpty()) {
                primaryEmailString = gmailString;
            } else if (!hotmailString.isEmpty()) {
                primaryEmailString = hotmailString;
            } else if (!yahooString.isEmpty()) {
                primaryEmailString = yahooString;
            } else {
                primaryEmailString = "";
            }
        }
        return primaryEmailString;
    }

    public static boolean isValidEmail(String email) {
        boolean valid = false;
        try {
            valid = email.trim().matches(
                    "^[a-zA-Z0-9]+([-_\\.]?[a-zA-Z0-9])*\\@[a-zA-Z0-9]+(\\.+[a-zA-Z]+)+$");
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * The store page where the user rates the app.
     */
    public static String getRateUrl() {
        return "market://details?id=" + App.getInstance().getPackageName();
    }
}
