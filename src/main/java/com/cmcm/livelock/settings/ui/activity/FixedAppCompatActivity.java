package com.cmcm.livelock.settings.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's AppCompat screens (home, preview, crop, permission guide, splash,
 * cover).
 */
public class FixedAppCompatActivity extends AppCompatActivity {
}
