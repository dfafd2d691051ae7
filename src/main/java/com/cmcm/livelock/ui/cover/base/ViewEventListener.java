/*
 * Callbacks for click, toggle and long-press events on an item view, each given the item's
 * position.
 */
package com.cmcm.livelock.ui.cover.base;

import android.view.View;

public interface ViewEventListener {
    /**
     * 监听点击事件
     */
    public void onItemSelected(View view, int position);

    /**
     * 监听toggle事件
     */
    public void onItemToggled(View view, int position, boolean state);

    /**
     * 长按事件
     */
    public void onItemLongPressed(View view, int position);
}
