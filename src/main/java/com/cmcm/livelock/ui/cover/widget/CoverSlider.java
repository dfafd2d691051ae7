/*
 * Slides a target view in and out through ViewSlideAnimator and clips a PartialBlurLayout to the
 * part of the panel that has slid into view. Every show and hide overload leads to
 * show(Runnable,long) or hide(Runnable,long,int). Each of these wraps the current lifecycle
 * listener and an optional end runnable in an EndCallbackWrapper before it starts the slide.
 * Subclasses supply getPanelHeight and may override the reload and onBeforeHide hooks.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.ui.animation.ViewSlideAnimator;
import com.cmcm.livelock.ui.cover.base.CoverLifecycle;

/**
 * 视图下拉的管理类
 *
 */
public abstract class CoverSlider {

	public final void setListener(CoverLifecycle coverListener) {
		listener = coverListener;
	}

	protected View target;

	protected ValueAnimator.AnimatorUpdateListener showUpdater;
	protected ValueAnimator.AnimatorUpdateListener hideUpdater;

	private final ViewGroup parent;

	private PartialBlurLayout blurLayer;
	private ViewSlideAnimator animationHelper;

	private CoverLifecycle listener;

	public CoverSlider(ViewGroup layer, @NonNull View target, PartialBlurLayout blurLayer) {
		this.parent = layer;
		this.target = target;

		this.animationHelper = new ViewSlideAnimator(target);
		this.blurLayer = blurLayer;

		// The clip height is the panel height minus the target's current vertical offset, so an
		// 800 px panel at translationY 200 shows 600 px of blur; the show updater also forces the
		// blur layer visible on every frame.
		this.showUpdater = new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				CoverSlider.this.blurLayer.setVisibility(View.VISIBLE);
				int clipHeight = (int) (getPanelHeight() - CoverSlider.this.target.getTranslationY());
				CoverSlider.this.blurLayer.setClipHeight(clipHeight);
			}
		};

		this.hideUpdater = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int clipHeight = (int) (getPanelHeight() - CoverSlider.this.target.getTranslationY());
				CoverSlider.this.blurLayer.setClipHeight(clipHeight);
			}
		};
	}

	protected void reload() {
	}

	protected void onBeforeHide() {
	}

	/**
	 * 显示界面
	 */
	public final void show() {
		show(300);
	}

	/**
	 * 显示界面;以及指定动画时长
	 */
	public final void show(long duration) {
		show(null, duration);
	}

	/**
	 * 显示界面
	 */
	public final void show(Runnable runnable, long duration) {
		// The reload hook runs before the slide starts, so a subclass can refresh its content
		// first.
		reload();

		// The listener is captured here, so a later setListener does not reach an animation that
		// is already running.
		EndCallbackWrapper wrapper = new EndCallbackWrapper(listener, runnable);
		animationHelper.slideIn(wrapper, showUpdater, duration);
	}

	/**
	 * 收起/隐藏
	 */
	public final void onShow() {
		// Despite its name, this starts the 300 ms hide, the same as hide(300).
		hide(300);
	}

	/**
	 * 收起/隐藏;动画时间
	 */
	public final void hide(long duration) {
		hide(null, duration);
	}

	/**
	 * 隐藏
	 */
	public final void hide(Runnable runnable, long duration) {
		hide(runnable, duration, 1);
	}

	/**
	 * 隐藏
	 */
	public final void hide(Runnable runnable, long duration, int mode) {
		// onHide2 is false when the target is null or already sits a full height below its place;
		// then nothing runs, not even onBeforeHide.
		if (onHide2()) {
			onBeforeHide();

			EndCallbackWrapper wrapper = new EndCallbackWrapper(listener, runnable);
			animationHelper.slideOut(wrapper, hideUpdater, duration, mode);
		}
	}

	public boolean onHide2() {
		if (target == null || target.getTranslationY() == target.getHeight()) {
			return false;
		}
		else {
			return true;
		}
	}


	public void cancelAnimation() {
		if (target != null) {
			target.animate().cancel();
		}
		animationHelper.reset();
	}

	abstract float getPanelHeight();

	/**
	 * Forwards each lifecycle call to the wrapped listener when that listener is non-null, and
	 * after reload and setDisplayMode it also runs the end runnable if one was given.
	 */
	private static class EndCallbackWrapper implements CoverLifecycle{

		private Runnable 		endCallback;
		private CoverLifecycle 	coverListener;

		public EndCallbackWrapper(CoverLifecycle coverListener, Runnable endCallback) {
			this.coverListener = coverListener;
			this.endCallback = endCallback;
		}

		@Override
		public void reload() {
			if (coverListener != null) {
				coverListener.reload();
			}

			if (endCallback != null) {
				endCallback.run();
			}
		}

		@Override
		public void onShow() {
			if (coverListener != null) {
				coverListener.onShow();
			}
		}

		@Override
		public void onHide2() {
			if (coverListener != null) {
				coverListener.onHide2();
			}
		}

		@Override
		public void setDisplayMode(int displayMode) {
			if (coverListener != null) {
				coverListener.setDisplayMode(displayMode);
			}

			if (endCallback != null) {
				endCallback.run();
			}
		}
	}
}
