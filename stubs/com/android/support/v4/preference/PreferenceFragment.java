/*
 * Stand-in for com.android.support.v4.preference.PreferenceFragment, the backport of
 * android.preference.PreferenceFragment onto the support-v4 Fragment (not served by any registry).
 * It shows a PreferenceScreen in a ListView (id android.R.id.list) and drives the framework's
 * PreferenceManager; the manager's package-private members are reached by reflection.
 */
package com.android.support.v4.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;
    private static final String PREFERENCES_TAG = "android:preferences";

    private PreferenceManager preferenceManager;
    private ListView list;
    private boolean havePrefs;
    private boolean initDone;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable bindPreferencesRunnable = new Runnable() {
        @Override
        public void run() {
            bindPreferences();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (havePrefs) {
            bindPreferences();
        }
        initDone = true;
        if (savedInstanceState != null) {
            Bundle container = savedInstanceState.getBundle(PREFERENCES_TAG);
            PreferenceScreen screen = getPreferenceScreen();
            if (container != null && screen != null) {
                screen.restoreHierarchyState(container);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        list = null;
        handler.removeCallbacks(bindPreferencesRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            Bundle container = new Bundle();
            screen.saveHierarchyState(container);
            outState.putBundle(PREFERENCES_TAG, container);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        invoke("dispatchActivityResult", new Class<?>[] {int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    private void setPreferenceScreen(PreferenceScreen screen) {
        Object changed = invoke("setPreferences", new Class<?>[] {PreferenceScreen.class}, screen);
        if (Boolean.TRUE.equals(changed) && screen != null) {
            havePrefs = true;
            if (initDone) {
                postBindPreferences();
            }
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        requirePreferenceManager();
        Activity activity = getActivity();
        setPreferenceScreen(preferenceManager.inflateFromResource(activity, preferencesResId,
                getPreferenceScreen()));
    }

    public Preference findPreference(CharSequence key) {
        if (preferenceManager == null) {
            return null;
        }
        return preferenceManager.findPreference(key);
    }

    public ListView getListView() {
        ensureList();
        return list;
    }

    private void requirePreferenceManager() {
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
    }

    private void postBindPreferences() {
        handler.removeCallbacks(bindPreferencesRunnable);
        handler.post(bindPreferencesRunnable);
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        ListView listView = getListView();
        if (screen != null && listView != null) {
            screen.bind(listView);
        }
    }

    private void ensureList() {
        if (list != null) {
            return;
        }
        View root = getView();
        // In this stub, getListView() gives null before the view exists, unlike
        // android.preference.PreferenceFragment, which throws an IllegalStateException when its
        // content view is not yet created.
        if (root == null) {
            return;
        }
        View rawList = root instanceof ListView ? root : root.findViewById(android.R.id.list);
        if (!(rawList instanceof ListView)) {
            throw new RuntimeException(
                    "Content has view with id attribute 'android.R.id.list' that is not a ListView class");
        }
        list = (ListView) rawList;
    }

    private Object invoke(String name, Class<?>[] types, Object... args) {
        if (preferenceManager == null) {
            return null;
        }
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (Exception e) {
            throw new RuntimeException("PreferenceManager." + name + " failed", e);
        }
    }
}
