/*
 * Swaps the fragment shown in container R.id.e4 when a tab is chosen, hands the optional bundle to
 * the new fragment and records timing for the discover page. fragmentClassFor returns
 * VideosMainFragment for every index. Back presses go to the current fragment when it implements
 * PageFragment.
 */
package com.cmcm.livelock.settings.c;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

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
        // Without a FragmentManager the call does nothing and currentFragment is left as it is.
        if (fragmentManager != null) {
            Class<? extends Fragment> fragmentClz = fragmentClassFor(pageIndex);
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment oldFragment = currentFragment != null ? currentFragment : null;
                Fragment newFragment = FragmentUtil.replaceFragment(fragmentManager, R.id.e4, oldFragment, fragmentClz, null);
                // commitAllowingStateLoss does not throw when the activity state has already been
                // saved.
                transaction.commitAllowingStateLoss();
                // currentFragment changes only once the replace has succeeded; an exception leaves
                // the previous fragment in place and is logged, not rethrown.
                currentFragment = newFragment;

                if (currentFragment instanceof PageFragment) {
                    ((PageFragment) currentFragment).setData(bundle);
                }
                reportTab(pageIndex);
            } catch (Exception e) {
                SystemInfoLogger.writeLog("MainPresenter",
                                                   "occurred an error when switch fragment:" + e.getMessage());
            }
        }
    }

    private void reportTab(int pageIndex) {
        // Index 0 starts timing the stay on the discover page, index 2 sends it; others do nothing.
        if (pageIndex == 0) {
            DiscoverPageReport.recordEnterTime();
        } else if (pageIndex == 2) {
            DiscoverPageReport.reportStayTime();
        }
    }

    private Class<? extends Fragment> fragmentClassFor(int pageIndex) {
        return VideosMainFragment.class;
    }

    @Override
    public boolean canGoBack() {
        if (currentFragment instanceof PageFragment) {
            // The fragment decides; true means it consumed the back press.
            return ((PageFragment) currentFragment).handleBackPressed();
        }
        return false;
    }
}
