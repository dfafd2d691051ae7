/*
 * Shows the settings screen: SettingsMainFragment fills container e4 below a title bar whose
 * clicks close the activity. The window is laid out under the status bar, so the title bar's top
 * padding and minimum height are both raised by the status bar height to keep its content visible.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.settings.ui.fragment.SettingsMainFragment;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.DisplayUtil;

public class SettingsActivity extends SwipeBackActivity
        implements View.OnClickListener {
    private TitleBarLayout titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.ab);
        setupFragment();
    }

    /**
     * Same window setup as MainActivity: translucent status on KitKat and older, layout under the
     * status bar everywhere.
     */
    private void setupWindow() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    /**
     * The fragment is replaced on every create without checking saved state, so a fragment
     * restored by super.onCreate is swapped for a fresh one.
     */
    private void setupFragment() {
        setupTitleBar();

        FragmentManager manager = getSupportFragmentManager();
        SettingsMainFragment main = new SettingsMainFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.e4, main);
        transaction.commit();
    }

    private void setupTitleBar() {
        titleBar = (TitleBarLayout) findViewById(R.id.dk);
        updateTitleBarState(0);
        titleBar.setTitle(getString(R.string.ej));
        titleBar.setOnClickListener(this);

        int left = titleBar.getPaddingLeft();
        int top = titleBar.getPaddingTop();
        int right = titleBar.getPaddingRight();
        int bottom = titleBar.getPaddingBottom();

        // For example, with f3 at 48px and a 24px status bar, the minimum height becomes 72px and
        // the top padding grows by 24px.
        int statusBar = DisplayUtil.getStatusBarHeight(getBaseContext());
        int minHeights = getResources().getDimensionPixelSize(R.dimen.f3) + statusBar;

        titleBar.setMinimumHeight(minHeights);
        titleBar.setPadding(left, top + statusBar, right, bottom);
    }

    /**
     * Bit 1 is always ORed in, so calling with 0 still sets it.
     */
    private void updateTitleBarState(int flags) {
        if (titleBar != null) {
            titleBar.setDisplayFlags(flags | 1);
        }
    }

    @Override
    public void onClick(View view) {

        // Only the title bar is registered with this listener; both ids close the screen, and any
        // other id is ignored.
        switch (view.getId()) {
            case R.id.mf:
            case R.id.ch: {
                finish();
                break;
            }
            default:
                break;
        }
    }

}
