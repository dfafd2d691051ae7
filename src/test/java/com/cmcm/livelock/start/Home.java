package com.cmcm.livelock.start;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** What the tests of the start read on the home screen, and the user's taps on a dialog. */
final class Home {

    private Home() {
    }

    /** Runs the app until the condition holds: background work (network, database) takes real time. */
    static void until(Host host, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        assertTrue("top " + host.top() + ", tabs " + tabs(host) + ", feed " + feedSize(host), done.getAsBoolean());
    }

    /** The category tabs' titles, or an empty list while the home is not on top. */
    static List<String> tabs(Host host) {
        List<String> out = new ArrayList<>();
        TabLayout tabs = host.top() instanceof MainActivity ? host.<TabLayout>view(R.id.k_) : null;
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** The shown feed (the selected tab's video list), or null. */
    static RecyclerView feed(Host host) {
        List<View> found = new ArrayList<>();
        collect(host.top().getWindow().getDecorView(), found);
        for (View v : found) {
            if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                return ((UltimateRecyclerView) v).get();
            }
        }
        return null;
    }

    static int feedSize(Host host) {
        RecyclerView feed = host.top() instanceof MainActivity ? feed(host) : null;
        return feed == null || feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount();
    }

    /** The shown feed's empty state (its "could not load" view with the retry button) is up. */
    static boolean emptyShown(Host host) {
        RecyclerView feed = host.top() instanceof MainActivity ? feed(host) : null;
        View page = feed == null ? null : (View) feed.getParent().getParent();
        return page != null && page.findViewById(R.id.n3).isShown();
    }

    private static void collect(View v, List<View> out) {
        if (v instanceof UltimateRecyclerView) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The user taps the button of a dialog that shows the text. */
    static void tap(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertTrue(text, button != null);
        button.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
