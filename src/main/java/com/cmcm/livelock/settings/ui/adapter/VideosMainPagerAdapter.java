/*
 * FragmentStatePagerAdapter that pairs fragments with categories by index and uses category names
 * as page titles. getItemPosition also accepts an Integer category id and maps it to the matching
 * index.
 */
package com.cmcm.livelock.settings.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cmcm.livelock.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class VideosMainPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<Category> categories;

    public VideosMainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists are copied, so later changes to the caller's lists have no effect until setData
     * is called again. categories must be at least as long as fragments, because getPageTitle
     * indexes it by fragment position.
     */
    public void setData(@NonNull List<Fragment> fragments, List<Category> categories) {
        this.fragments = new ArrayList<Fragment>();
        this.fragments.addAll(fragments);
        this.categories = new ArrayList<Category>();
        this.categories.addAll(categories);
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end falls back to the first fragment.
        if (position >= fragments.size())
            position = 0;
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < fragments.size()) {
            return categories.get(position).getName();
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // For an Integer, returns the index of the category with that id, or 0 if there is none;
        // for ids [3, 7] and object 7 it returns 1. Any other object gets the default result,
        // POSITION_UNCHANGED.
        if (object instanceof Integer) {
            int categoryId = (Integer) object;
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == categoryId) {
                    return i;
                }
            }
            return 0;
        }
        return super.getItemPosition(object);
    }
}
