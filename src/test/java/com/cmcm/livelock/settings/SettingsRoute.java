package com.cmcm.livelock.settings;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;

import org.robolectric.shadows.ShadowDialog;

/**
 * The user's steps on the way to and through the settings screen: the start, the drawer's Settings
 * entry, taps on rows, dialog options and texts.
 */
final class SettingsRoute {

    static final String LISTENER = "com.cmcm.livelock/com.cmcm.livelock.message.service.NotificationListener";

    private SettingsRoute() {
    }

    /** The system's record of notification access, as the access page writes it when the user allows it. */
    static void grantNotificationAccess(Context context) {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", LISTENER);
    }

    /** Home -> drawer -> Settings. */
    static void openSettings(Host host) {
        DrawerLayout drawer = host.view(R.id.e0);
        if (drawer == null) {
            throw new AssertionError("not home: " + host.top() + " " + host.texts());
        }
        drawer.openDrawer(Gravity.START);
        host.run(500);
        View entry = findText(host.top().getWindow().getDecorView(), host.app().getString(R.string.ej));
        ((View) entry.getParent()).performClick();
        host.run(500);
    }

    /** Taps the row of the preference with the key (scrolling the list to it first). */
    static void tapPreference(Host host, String key) {
        ListView list = host.view(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.setSelection(i);
                host.settle();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, adapter.getItemId(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The preference of the key while its row is on the list, else null. */
    static Preference shown(Host host, String key) {
        ListAdapter adapter = ((ListView) host.view(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        return null;
    }

    /** The dialog shown last, if it still shows. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps the view that shows the text in the dialog shown last. */
    static void tapInDialog(Host host, String text) {
        View v = findText(dialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        v.performClick();
        host.settle();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
