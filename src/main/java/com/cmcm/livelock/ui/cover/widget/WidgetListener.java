/*
 * Callbacks for a selected index, a received Intent, and the view being shown or hidden.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Intent;

public interface WidgetListener {
    /**
     * 选中视图
     */
    public abstract void onIndexSelected(int index);

    /**
     * 接受到 Intent 时的回调方法
     */
    public abstract void onIntentReceived(Intent intent);

    /**
     * 视图显示
     */
    public abstract void onShown();

    /**
     * 视图隐藏
     */
    public abstract void onHidden();
}
