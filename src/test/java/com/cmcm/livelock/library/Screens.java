package com.cmcm.livelock.library;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The user's steps on the library's screens, for the tests of this package.
 */
class Screens {

    /** The device of a user who has given the app notification access before; the app is not started yet. */
    static Host device() {
        Host host = new Host();
        Settings.Secure.putString(host.app().getContentResolver(), "enabled_notification_listeners",
                host.app().getPackageName() + "/com.cmcm.livelock.message.service.NotificationListener");
        return host;
    }

    /** Starts the app from the launcher on such a device. */
    static Host start() {
        Host host = device();
        host.launch();
        return host;
    }

    /** The account a sign-in stored before (login/model/Account reads it when the app needs it). */
    static void signedIn(Host host, String userId, String nickname) {
        host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("user_id", userId)
                .putString("token", "token-" + userId).putString("nickname", nickname).commit();
    }

    /** Waits (up to 20 s of the app's clock) until a view with the id is shown on the top screen. */
    static View waitFor(Host host, int id) {
        for (int i = 0; i < 40; i++) {
            View v = find(host.top().getWindow().getDecorView(), id);
            if (v != null) {
                return v;
            }
            host.run(500);
        }
        throw new AssertionError("not shown: " + host.top().getResources().getResourceEntryName(id));
    }

    static View find(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static void tap(Host host, int id) {
        waitFor(host, id).performClick();
        host.settle();
    }

    /** Opens the home screen's drawer and picks the entry (0 history, 1 favorites, 2 creations, 3 settings). */
    static void drawer(Host host, int entry) {
        DrawerLayout drawer = host.top().findViewById(R.id.e0);
        if (!drawer.isDrawerOpen(Gravity.START)) {
            tap(host, R.id.ka);
            host.frames(500);
        }
        RecyclerView menu = (RecyclerView) waitFor(host, R.id.e2);
        menu.getChildAt(entry).performClick();
        host.run(1000);
    }

    /** The number of videos in a collection grid (0 while it is hidden). */
    static int rows(Host host, int gridId) {
        View grid = find(host.top().getWindow().getDecorView(), gridId);
        return grid == null ? 0 : ((RecyclerView) grid).getAdapter().getItemCount();
    }

    /** Waits (up to 20 s of the app's clock) until a collection grid holds the number of videos; returns it. */
    static int rows(Host host, int gridId, int expected) {
        for (int i = 0; i < 40 && rows(host, gridId) != expected; i++) {
            host.run(500);
        }
        return rows(host, gridId);
    }

    /** The picture of the first video in a collection grid, once the grid shows it. */
    static View first(Host host, int gridId) {
        RecyclerView grid = (RecyclerView) waitFor(host, gridId);
        for (int i = 0; i < 20 && grid.getChildCount() == 0; i++) {
            host.run(500);
        }
        return grid.getChildAt(0).findViewById(R.id.ih);
    }

    /** Long-presses the first video of a collection grid, which selects it, once the screen's loads have landed. */
    static void select(Host host, int gridId) {
        host.run(1000);
        first(host, gridId).performLongClick();
        host.settle();
    }

    /** Waits (up to 20 s of the app's clock) until the top screen shows the text. */
    static void waitForText(Host host, String text) {
        for (int i = 0; i < 40 && !host.texts().contains(text); i++) {
            host.run(500);
        }
        if (!host.texts().contains(text)) {
            throw new AssertionError("not shown: " + text + " in " + host.texts());
        }
    }

    /** Waits (up to 20 s of the app's clock) until an activity of the class is on top. */
    static void waitForScreen(Host host, Class<?> screen) {
        for (int i = 0; i < 40 && !screen.isInstance(host.top()); i++) {
            host.run(500);
        }
        if (!screen.isInstance(host.top())) {
            throw new AssertionError("not on top: " + screen.getSimpleName() + ", but " + host.top());
        }
    }

    /** Taps the button with the text on the dialog that is shown. */
    static void answer(Host host, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = findText(dialog.getWindow().getDecorView(), button);
        if (v == null) {
            throw new AssertionError("no button " + button);
        }
        v.performClick();
        host.settle();
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Asks the server stand-in, as the app would (POST with a JSON body, or GET without one). */
    static JSONObject ask(String hostAndPath, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.SERVER.getBase() + "/" + hostAndPath).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
