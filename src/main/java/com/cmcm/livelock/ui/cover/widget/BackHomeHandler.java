package com.cmcm.livelock.ui.cover.widget;

/**
 * 返回与 Home 事件的处理接口；返回 true 表示事件已处理
 */
public interface BackHomeHandler {
    /**
     * Returning true stops BackHomeDispatcher from passing back on.
     */
    boolean onHide();

    /**
     * Returning true stops BackHomeDispatcher from passing home on.
     */
    boolean animateOut();
}
