/*
 * Plain data for the app drawer: a group of app entries that share a sort-key character and an
 * expandable flag. AppEntry carries a title, an icon url and marked and locked flags. Setters
 * store lists and values by reference without copying or checks.
 */
package com.cmcm.livelock.settings.ui.appdrawer;

import java.util.List;

public class AppGroup {
    private boolean expandable;
    private char sortKey;
    private List<AppEntry> apps;



    public char getSortKey() {
        return sortKey;
    }

    /**
     * AppDrawerAdapter passes this character as the first argument of onItemClick for every cell
     * in the group.
     */
    public void setSortKey(char sortKey) {
        this.sortKey = sortKey;
    }

    public List<AppEntry> getApps() {
        return apps;
    }

    public void setApps(List<AppEntry> apps) {
        this.apps = apps;
    }

    /**
     * When true, AppDrawerAdapter shows the first cell's divider for rows after position 0.
     */
    public boolean isExpandable(){
        return expandable;
    }

    public void setExpandable(boolean expandable){
        this.expandable=expandable;
    }

    public static class AppEntry{
        private String title;
        private String iconUrl;
        private boolean marked;

        public boolean isMarked() {
            return marked;
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        private boolean locked;

        /**
         * AppDrawerAdapter also sends this value as the package name in notify filters. An empty
         * value on an unlocked entry makes its cell blank.
         */
        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
