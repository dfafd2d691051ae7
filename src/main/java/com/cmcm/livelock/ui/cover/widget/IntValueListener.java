/*
 * Callback that receives a new int value.
 */
package com.cmcm.livelock.ui.cover.widget;

/**
 * 监听整型变化
 *
 */
public interface IntValueListener {
    void onValueChanged(int value);
}
