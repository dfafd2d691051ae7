/*
 * Interface for receivers that are handed a CoverRunnable cover state.
 */
package com.cmcm.livelock.ui.cover.base;

import com.cmcm.livelock.ui.cover.CoverRunnable;

/**
 * 接收封面状态
 */
public interface CoverConsumer {

    public void bindCoverState(CoverRunnable state);

}
