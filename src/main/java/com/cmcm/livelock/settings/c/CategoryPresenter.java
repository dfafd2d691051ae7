/*
 * Builds one page fragment per category and tracks which page is current. setCategories must run
 * before createFragments, which otherwise throws, and it strips the community category out on the
 * way in. switchTo only selects from the pages that the last createFragments call produced, and it
 * passes the page index as their data.
 */
package com.cmcm.livelock.settings.c;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.community.ui.UserVideosFragment;
import com.cmcm.livelock.settings.ui.fragment.VideoMarketFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenter implements FragmentSwitcher {
    private List<Category>     categories;
    private List<PageFragment> pageViews = new ArrayList<>();
    private PageFragment       currentPage;

    public void setCategories(List<Category> categoryList) {
        if(categoryList != null){
            //找出是否有社区版
            Category communityCategory = null;
            for(Category category : categoryList){
                if(category != null && category.getId() == Category.COMMUNITY_VERSION){
                    communityCategory = category;
                    break;
                }
            }
            //把社区版category拿掉
            if(communityCategory != null){
               // Removes from the caller's own list, not a copy, and only the first matching
               // category.
               categoryList.remove(communityCategory);
            }
        }
        this.categories = categoryList;
    }
    public List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        if (categories == null) {
            // Also thrown when setCategories was given null.
            throw new RuntimeException("set categroyList first");
        }
        // Cleared first, so a second call rebuilds the pages instead of appending duplicates;
        // switchTo indexes this list.
        pageViews.clear();
        for (Category category : categories) {
            if(category.getId() == Category.COMMUNITY_VERSION){
                pageViews.add(UserVideosFragment.newInstance(category));
            }else{
                pageViews.add(VideoMarketFragment.newInstance(category));
            }
        }
        for (PageFragment pageView : pageViews) {
            fragments.add(pageView.getFragment());
        }

        return fragments;
    }

    @Override
    public void switchTo(int pageIndex) {
        switchTo(pageIndex, null);
    }

    @Override
    public void switchTo(int pageIndex, Bundle bundle) {
        // Out-of-range indexes, including any before createFragments has run, are ignored; the
        // bundle is not used.
        if (pageViews != null && pageIndex >= 0 && pageIndex < pageViews.size()) {
            currentPage = pageViews.get(pageIndex);
            currentPage.setData(pageIndex);
        }
    }

    @Override
    public boolean canGoBack() {
        return false;
    }
}
