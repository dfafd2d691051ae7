/*
 * An object that can be activated and deactivated, with a listener interface for its state
 * changes.
 */
package com.cmcm.livelock.ui.cover.widget;

/**
 * 可激活/取消激活的对象
 *
 */
public interface Toggleable {
    void activate();
    void deactivate();
    boolean isActive();

    /**状态变化回调方法*/
    public interface StateListener {
        void onStateChanged(Toggleable t, boolean isActive, boolean isSelf);
    }
}
