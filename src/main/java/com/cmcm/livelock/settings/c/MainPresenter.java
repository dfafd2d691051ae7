package com.cmcm.livelock.settings.c;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.t;

import com.cmcm.livelock.R;
import com.cmcm.livelock.report.DiscoverPageReport;
import com.cmcm.livelock.settings.ui.fragment.VideosMainFragment;
import com.cmcm.livelock.util.FragmentUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

public class MainPresenter implements FragmentSwitcher {
    private final FragmentManager fragmentManager;
    private Fragment currentFragment;

    public MainPresenter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void switchTo(int pageIndex) {
        switchTo(pageIndex, null);
    }

    @Override
    public void switchTo(int pageIndex, Bundle bundle) {
        // With no FragmentManager, switching does nothing.
        if (fragmentManager != null) {
            Class<? extends Fragment> fragmentClz = fragmentClassFor(pageIndex);
            try {
                t transaction = fragmentManager.a();
                Fragment oldFragment = currentFragment != null ? currentFragment : null;
                // Every index maps to VideosMainFragment, so pageIndex changes only what gets
                // reported; the bundle reaches the page through setData, not fragment arguments.
                Fragment newFragment = FragmentUtil.switchFragment(fragmentManager, R.id.e4, oldFragment, fragmentClz, null);
                transaction.c();
                currentFragment = newFragment;

                if (currentFragment instanceof PageFragment) {
                    ((PageFragment) currentFragment).setData(bundle);
                }
                // Reached only if the switch did not throw; exceptions are logged and the tab is
                // not reported.
                reportTab(pageIndex);
            } catch (Exception e) {
                SystemInfoLogger.log("MainPresenter",
                                                   "occurred an error when switch fragment:" + e.getMessage());
            }
        }
    }

    private void reportTab(int pageIndex) {
        // Only indexes 0 and 2 are reported; any other index sends nothing.
        if (pageIndex == 0) {
            DiscoverPageReport.reportFirstTab();
        } else if (pageIndex == 2) {
            DiscoverPageReport.reportThirdTab();
        }
    }

    private Class<? extends Fragment> fragmentClassFor(int pageIndex) {
        return VideosMainFragment.class;
    }

    @Override
    public boolean canGoBack() {
        // A back press is handled only when the current fragment implements PageFragment.
        if (currentFragment instanceof PageFragment) {
            return ((PageFragment) currentFragment).handleBackPressed();
        }
        return false;
    }
}
