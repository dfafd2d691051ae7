/*
 * Holds a package name and whether the user picked that app; a plain holder with no checks, so the
 * name stays null and the choice false until set.
 */
package com.cmcm.livelock.message.ipc;

/**
 * The user's "bright" choice for one app, as KBrightAppDAO stores it.
 */
public class KAppItem {

    private String packageName;
    private boolean selected;

    public KAppItem() {
    }

    public KAppItem(String packageName, boolean selected) {
        this.packageName = packageName;
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
