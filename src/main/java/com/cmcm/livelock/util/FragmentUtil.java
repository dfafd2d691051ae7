/*
 * Switches the visible fragment in a container, looking it up by a tag equal to the target class's
 * simple name. If that fragment exists, it is shown and currentFragment hidden in one transaction,
 * or it gets the new arguments when it is already current. Otherwise a new instance is made by
 * reflection, given the arguments and added. It returns the fragment now targeted, or null when
 * instantiation fails.
 */
package com.cmcm.livelock.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {
    
    public static Fragment replaceFragment(FragmentManager fragmentManager, int containerViewId,
            Fragment currentFragment, Class<? extends Fragment> fragmentClass, Bundle args) {
    	return replaceFragment(fragmentManager, containerViewId, 
    			currentFragment, fragmentClass, args, false);
    }
    
    public static Fragment replaceFragment(FragmentManager fragmentManager, int containerViewId,
            Fragment currentFragment, Class<? extends Fragment> fragmentClass, Bundle args, boolean addToBackStack) {
        // Begun before any branch; in the same-fragment branch it is never committed, so the
        // manager is left unchanged.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Lookups go by simple name, so this manager finds only one instance per simple class
        // name.
        String tag = fragmentClass.getSimpleName();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment != null) {
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    // 隐藏当前显示的Fragment
                    fragmentTransaction.hide(currentFragment);
                }

                // 显示目标Fragment
                fragmentTransaction.show(fragment);

                // 向后退栈中加入
                if (addToBackStack) {
                    fragmentTransaction.addToBackStack((String) null);
                }

                // commit schedules the change instead of applying it at once.
                fragmentTransaction.commit();
            } else {
                // 如果是同一Fragment, 则直接对其进行参数传递
                applyArguments(args, fragment);
            }
        } else {
            // Fragment未被创建, 则创建实例
            try {
                // Needs an accessible no-argument constructor; any failure returns null before the
                // transaction gets any operation.
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (fragment != null) {
                // Fragment参数传递
                applyArguments(args, fragment);
            }

            if (currentFragment != null) {
                // 隐藏当前显示的Fragment
                fragmentTransaction.hide(currentFragment);
            }

            // 添加目标Fragment
            fragmentTransaction.add(containerViewId, fragment, tag);

            if (addToBackStack) {
                // 向后退栈中加入
                fragmentTransaction.addToBackStack((String) null);
            }

            fragmentTransaction.commit();
        }

        return fragment;
    }

    /**
     * Null or empty args leave the fragment alone. Existing arguments are merged with putAll, with
     * same-named keys overridden; otherwise args is passed to setArguments.
     */
    private static void applyArguments(Bundle args, Fragment fragment) {
        if (args != null && !args.isEmpty()) {
            Bundle fragmentArgs = fragment.getArguments();
            if (fragmentArgs != null) {
                fragmentArgs.putAll(args);
            } else {
                fragment.setArguments(args);
            }
        }
    }
}
