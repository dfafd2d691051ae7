/*
 * Passes the cover's lifecycle calls and video state codes on to a LongClickGuideController built
 * from the same layout and player controller. Clicks are accepted but do nothing. Each call checks
 * the delegate for null before forwarding it.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.ui.cover.widget.IntValueListener;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.LogUtil;

/**
 * 将封面事件转发给引导控制器
 */
public class GuideControl implements View.OnClickListener, WidgetListener, IntValueListener {

	private LongClickGuideController delegate;

	public GuideControl(ViewGroup layout, PlayerViewController playerController) {
		this.delegate = new LongClickGuideController(layout, playerController);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onIntentReceived(Intent intent) {
		if (this.delegate != null) {
			this.delegate.onIntentReceived(intent);
		}
	}

	@Override
	public void onShown() {
		if (this.delegate != null) {
			this.delegate.onShown();
		}
	}

	@Override
	public void onHidden() {
		if (this.delegate != null) {
			this.delegate.onHidden();
		}
	}

	@Override
	public void onIndexSelected(int index) {
		if (this.delegate != null) {
			this.delegate.onIndexSelected(index);
		}
	}

	@Override
	public void onValueChanged(final int state) {
		// Every state code is logged and then passed on unchanged; the delegate decides which
		// codes matter.
		if (delegate != null) {
			LogUtil.info("UserGuide","invoke video change after stop 1s");
			delegate.handleVideoState(state);
		}
	}
}
