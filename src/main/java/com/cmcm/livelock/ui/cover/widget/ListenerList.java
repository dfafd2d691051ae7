/*
 * Keeps listeners in insertion order; null is ignored and duplicates are kept.
 */
package com.cmcm.livelock.ui.cover.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听器集合
 */
public abstract class ListenerList<T> {
    /** 监听器集合 */
    private List<T> listeners = new ArrayList<T>();

    /**
     * 添加监听器
     */
    public void add(T listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the backing list itself, so callers see and can change the live contents.
     */
    public List<T> getItems() {
        return listeners;
    }
}
