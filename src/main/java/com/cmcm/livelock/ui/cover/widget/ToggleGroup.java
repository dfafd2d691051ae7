/*
 * Holds Toggleable items and deactivates the active ones, skipping any item passed as an
 * exception; exceptions are matched by identity.
 */
package com.cmcm.livelock.ui.cover.widget;

import java.util.List;

public class ToggleGroup extends ListenerList<Toggleable> {
    public ToggleGroup() {
    }

    /**
     * 取消所有
     */
    public void deactivateAll() {
        // With no extra arguments the varargs array is empty, and a null exception matches no
        // added item, so every active item is deactivated.
        deactivateAllExcept(null);
    }

    private boolean containsItem(Toggleable t, Toggleable[] items) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == t) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deactivateAllExcept(Toggleable except, Toggleable... otherExcepts) {
        List<Toggleable> items = getItems();
        for (Toggleable item : items) {
            if (except != item && item.isActive()) {
                if (!containsItem(item, otherExcepts))
                    item.deactivate();
            }
        }
    }
}
