/*
 * A CoverSlider over a view that hosts a PanelController. It shows the marked current video and
 * acts as a back handler that hides itself when its panel is open. Its target must be a ViewGroup,
 * because the controller is built on it.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.ui.cover.panel.BasePanel;
import com.cmcm.livelock.ui.cover.panel.PanelController;

/**
 * 管理视频信息类
 *
 */
public class VideoCoverSlider extends CoverSlider implements BackHomeHandler {

	private final PanelController videoController;

	public VideoCoverSlider(ViewGroup layer, @NonNull View target, PartialBlurLayout blurLayer) {
		super(layer, target, blurLayer);

		videoController = new PanelController((ViewGroup) this.target, false);
		videoController.setListener(new BasePanel.Listener() {
            @Override
            public void onClose() {
                // Closing the panel runs onShow, which in CoverSlider starts the 300 ms hide.
                onShow();
            }

            @Override
            public void onVideoChanged(VideoInfo nextInfo) {
            }

        });
	}

	public void playVideo(boolean delayEnter) {
		if (videoController != null) {
			VideoInfoModel model = VideoInfoModel.getInstance();
			VideoInfo info = model.getMarkedCurrentVideo();
			// Nothing is shown when no video is marked.
			if (info != null) {
				videoController.show(info, delayEnter);
			}
		}
	}

	@Override
	protected void reload() {
		super.reload();
	}

	@Override
	public boolean animateOut() {
		return false;
	}

	@Override
	public boolean onHide() {
		if (videoController != null && videoController.isShown()) {
			onShow();
		}
		// Returning false lets BackHomeDispatcher pass the back event on to the next handler, even
		// after this one has hidden itself.
		return false;
	}

	@Override
	public float getPanelHeight() {
		return target == null ? 0.0f : target.getHeight();
	}
}
