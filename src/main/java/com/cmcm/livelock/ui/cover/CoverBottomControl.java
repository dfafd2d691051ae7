/*
 * Drives the bottom area of the lock cover: the settings button, the control panel, the tip area
 * (fingerprint, no-fingerprint or charging tip) and a blurred backdrop with a tappable shade.
 * Clicks pause the player, lay a blurred video frame behind the controls and open either the
 * settings pop or the slider panel, each inflated from a ViewStub on first use; tapping the shade
 * hides both. Cover lifecycle calls and video state codes from onValueChanged fade the button,
 * panel and tip together through one AnimatorSet that is replaced on every fade. onIntentReceived
 * registers the battery listener and EventBus, and onIndexSelected removes both, so the two calls
 * must come in pairs.
 */
package com.cmcm.livelock.ui.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.fingerprint.FingerprintSupport;
import com.cmcm.livelock.fingerprint.FingerprintTipView;
import com.cmcm.livelock.holder.IntHolder;
import com.cmcm.livelock.message.MessageManager2;
import com.cmcm.livelock.report.ControlPanelReport;
import com.cmcm.livelock.report.ShareFlowReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.base.CoverLifecycle;
import com.cmcm.livelock.ui.cover.widget.BackHomeHandler;
import com.cmcm.livelock.ui.cover.widget.CoverBottomSettingPopControl;
import com.cmcm.livelock.ui.cover.widget.IntValueListener;
import com.cmcm.livelock.ui.cover.widget.PartialBlurLayout;
import com.cmcm.livelock.ui.cover.widget.ThemeShaderView;
import com.cmcm.livelock.ui.cover.widget.VideoCoverSlider;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 底部操作栏, 滑动面板,以及设置面板的控制者
 */
public class CoverBottomControl implements View.OnClickListener, CoverLifecycle,
		WidgetListener, BackHomeHandler, IntValueListener {

	private ViewGroup container;
	private RelativeLayout controlPanel;
	private View settingsButton;
	private View noFingerprintTip, fingerprintTip, chargingTip;
	private TextView tipText;
	private View currentTipView;
	private PartialBlurLayout blurLayout;
	private View shadeView;

	private VideoCoverSlider bottomPanelControl;
	private CoverBottomSettingPopControl settingPopControl;

	/**
	 * Debounce flag: set by lockClicksFor and cleared 500 ms later, so a double tap on the
	 * settings button or the panel opens its popup only once.
	 */
	private boolean clickLocked = false;

	private ObjectAnimator settingsAlphaAnimator;
	private ObjectAnimator panelAlphaAnimator;
	private ObjectAnimator tipAlphaAnimator;

	/**
	 * Only one control fade runs at a time: animateControlsWithListener ends this set and replaces
	 * it on every call.
	 */
	private AnimatorSet animatorSet = new AnimatorSet();

	/**
	 * Frame grabbed from the player for the blurred backdrop; this class recycles it when the
	 * backdrop is hidden.
	 */
	private Bitmap blurBitmap;

	private BatteryMonitor.BatteryListener batteryListener;

    private final PlayerViewController playerController;

	public CoverBottomControl(ViewGroup parent, PlayerViewController playerViewController) {
		this.container = parent;

		// The views must be looked up first, because initAnimators binds its animators to
		// settingsButton and controlPanel.
		initViews();

		initAnimators();

		playerController = playerViewController;

		// Built here but only registered in onIntentReceived; each battery change swaps and
		// updates the tip view.
		batteryListener = new BatteryMonitor.BatteryListener() {
			@Override
			public void onBatteryChanged(boolean isPlugged, int percent) {
				LogUtil.info("test", "isPlugged" + isPlugged + "; level: " + percent);
				updateChargeTip(isPlugged, percent);
			}
		};
	}

	private void initViews() {
		settingsButton = container.findViewById(R.id.l3);
		controlPanel = (RelativeLayout) container.findViewById(R.id.l4);
		blurLayout = (PartialBlurLayout) container.findViewById(R.id.fg);
		shadeView = container.findViewById(R.id.fh);
        fingerprintTip = container.findViewById(R.id.l0);
        noFingerprintTip = container.findViewById(R.id.kz);
		chargingTip = container.findViewById(R.id.l1);
		tipText = (TextView) container.findViewById(R.id.l2);

		// All three click targets share onClick, which tells them apart by view id.
		shadeView.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		controlPanel.setOnClickListener(this);
	}

	private void initAnimators() {
		settingsAlphaAnimator = new ObjectAnimator();
		settingsAlphaAnimator.setTarget(settingsButton);
		settingsAlphaAnimator.setPropertyName("alpha");

		panelAlphaAnimator = new ObjectAnimator();
		panelAlphaAnimator.setTarget(controlPanel);
		panelAlphaAnimator.setPropertyName("alpha");
	}

	/**
	 * Settings and panel clicks are ignored while clickLocked is set; otherwise they pause
	 * playback, show the blurred backdrop and open their popup, while a shade tap hides any open
	 * popup over 300 ms.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.l3:
				if (!clickLocked) {
					lockClicksFor(500);
					if (playerController.isPlaying()) {
						playerController.setPlaying(false);
					}
					// The backdrop is set up before the pop so the blurred frame is already behind
					// it when the pop appears.
					setBackgroundVisible(true);
					showSettingPop();
				}
				break;
			case R.id.l4:
				if(!clickLocked) {
					lockClicksFor(500);
					if (playerController.isPlaying()) {
						playerController.setPlaying(false);
					}
					openPanel();
				}
				break;
			case R.id.fh:
				hidePopups(300);
				break;
			default:
				break;
		}
	}

	private void openPanel() {
		setBackgroundVisible(true);
		showPanel();
	}

	/**
	 * Locks clicks and, once the delay ends, unlocks them and pauses playback again if it resumed
	 * in the meantime; the runnable runs on the container's message queue.
	 */
	private void lockClicksFor(long duration) {
		this.clickLocked = true;
		container.postDelayed(new Runnable() {
			@Override
			public void run() {
				CoverBottomControl.this.clickLocked = false;
				if (playerController.isPlaying()) {
					playerController.setPlaying(false);
				}
			}
		}, duration);
	}

	private void showPanel() {
		ShareFlowReport.report((byte) 2);

		// A ViewStub can be inflated only once, so the slider is built on the first call and
		// reused after that; showPanel reports byte 2 on every call, even when nothing is
		// inflated.
		if (this.bottomPanelControl == null) {
			ViewStub vs = (ViewStub) container.findViewById(R.id.kx);
			View view = vs.inflate();
			this.bottomPanelControl = new VideoCoverSlider(container, view, blurLayout);
			this.bottomPanelControl.setListener(this);
		}
		this.bottomPanelControl.playVideo(true);
		this.bottomPanelControl.show(0);
	}

	private void showSettingPop() {
		if (settingPopControl == null) {
			ViewStub vs = (ViewStub) container.findViewById(R.id.kw);
			View view = vs.inflate();
			this.settingPopControl = new CoverBottomSettingPopControl(container, view, blurLayout);
			this.settingPopControl.setListener(this);
		}
		this.settingPopControl.show();
		reportSettingClick((byte) 1);
	}

	private void reportSettingClick(final byte action) {
		ControlPanelReport.report(action,
				VideoInfoModel.getInstance().getCurrentVideoId());
	}

	/**
	 * Either popup may not be inflated yet, so each is checked on its own; a duration of 0 hides
	 * it at once.
	 */
	private void hidePopups(long duration) {
		if (settingPopControl != null) {
			settingPopControl.hide(duration);
		}
		if (bottomPanelControl != null) {
			bottomPanelControl.hide(duration);
		}
	}

	@Override
	public void onIntentReceived(Intent intent) {
		// Registration happens here and undoing it happens in onIndexSelected; the isRegistered
		// check stops a second intent from registering twice.
		BatteryMonitor.getInstance().addListener(batteryListener);
		bindBattery();
		// For handling IntHolder events
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onShown() {
		refreshTip();
		setBackgroundVisible(false);

		// When messages are pending, the controls jump straight to full alpha (zero delay, zero
		// duration) instead of waiting for a video state change.
		if (MessageManager2.getInstance().hasMessages()) {
			animateControlsWithListener(true, 0, 0, null);
		}
	}

	@Override
	public void onHide2() {

	}

	@Override
	public void onHidden() {
		// Returns the cover to a bare state: the controls go to alpha 0 at once, the bitmap is
		// recycled, and the popups are hidden and then have their animations cancelled.
		animateControlsNoListener(false, 0, 0);
		setBackgroundVisible(false);
		hidePopups(0);
		if (this.settingPopControl != null) {
			settingPopControl.cancelAnimation();
		}
		if (this.bottomPanelControl != null) {
			this.bottomPanelControl.cancelAnimation();
		}
	}

	@Override
	public void setDisplayMode(int mode) {
		// For example, mode 2 shows the controls at once and keeps the backdrop, mode 3 leaves the
		// controls as they are and clears the backdrop, and any other mode does both.
		if (mode != 3) {
			animateControlsNoListener(true, 0, 0);
		}
		if (mode != 2) {
			setBackgroundVisible(false);
		}
	}

	@Override
	public void onIndexSelected(int index) {
		EventBus.getDefault().unregister(this);

		BatteryMonitor.getInstance().removeListener(batteryListener);
	}

	@Override
	public boolean onHide() {
		boolean hideSettingPop = false;
		boolean hidePanel = false;

		// The settings pop may consume the back action first; the panel is asked only when the pop
		// did not, and true means one of them handled it.
		if (this.settingPopControl != null) {
			hideSettingPop = this.settingPopControl.onHide();
		}
		if (!hideSettingPop && this.bottomPanelControl != null) {
			hidePanel = this.bottomPanelControl.onHide();
		}
		return hideSettingPop || hidePanel;
	}

	@Override
	public boolean animateOut() {
		// Returns false when the panel was never inflated.
		if (bottomPanelControl != null) {
			return bottomPanelControl.animateOut();
		}
		return false;
	}

	@Override
	public void reload() {
		animateControlsNoListener(false, 0, 0);
	}

	@Override
	public void onValueChanged(int state) {
		String msg = "";
		// 1001 fades the controls in after a 500 ms delay over 500 ms; 1002 and 1007 show them at
		// once; 1004 and 1006 fade them out over 500 ms; 1003 and 1005 only log.
		switch (state) {
			case 1001:
                animateControlsWithListener(true, 500, 500, null);
				msg = "播放开始";
				break;
			case 1002:
                animateControlsNoListener(true, 0, 0);
				msg = "播放结束";
				break;
			case 1003:
				msg = "播放1s暂停";
				break;
			case 1004:
			case 1006:
				msg = "播放1s暂停后，恢复播放";
                animateControls(false, 0);
				break;
			case 1005:
				msg = "操作层消失";
				break;
			case 1007:
                animateControlsWithListener(true, 0, 0, null);
				msg = "用户暂停播放";
				break;
			default:
				break;
		}

		LogUtil.info("CoverBottomControl",
				"[CoverBottomControl] onVideoStateChange state = " + state + ", msg = " + msg);
	}

	private void animateControls(boolean isShow, long delayTime) {
		animateControlsWithListener(isShow, delayTime, 500, null);
	}

    private void animateControlsNoListener(boolean isShow, long delayTime, long duration) {
        animateControlsWithListener(isShow, delayTime, duration, null);
    }

	private void animateControlsWithListener(final boolean visible, long delayTime, long duration, final Animator.AnimatorListener listener) {
        // While the container forces the controls to show, no fade starts, so they keep their
        // current alpha.
        if (CoverViewContainer.getForceShow()) {
            return;
        }
		LogUtil.info("testAnimation", "isVisible: " + visible + "," + "Delay: " + delayTime + "," + "Duration: " + duration);
		final float alphaValue = visible ? 1.0f : 0;

		// Ending the previous set first snaps its views to their final alpha, so a fade cut short
		// by a new one does not leave a half-finished value behind.
		animatorSet.end();
		animatorSet = new AnimatorSet();
		// Only an end value is given, so each animator starts from the view's current alpha. The
		// same animators are reused in every new set.
		settingsAlphaAnimator.setFloatValues(alphaValue);
		panelAlphaAnimator.setFloatValues(alphaValue);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Clickability changes as the fade starts, so a fading-out button or panel stops
				// taking taps at once.
				settingsButton.setClickable(visible);
				controlPanel.setClickable(visible);
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (listener != null) {
					listener.onAnimationCancel(animation);
				}
			}
		});

		// The tip joins the fade only after updateChargeTip has created its animator; before the
		// first battery update, only the button and panel fade.
		if (tipAlphaAnimator != null) {
			tipAlphaAnimator.setFloatValues(alphaValue);
			animatorSet.playTogether(settingsAlphaAnimator,
					panelAlphaAnimator, tipAlphaAnimator);
		} else {
			animatorSet.playTogether(settingsAlphaAnimator, panelAlphaAnimator);
		}
        animatorSet.setDuration(duration).setStartDelay(delayTime);
		animatorSet.start();
	}

	private void setBackgroundVisible(boolean visible) {
		if (this.blurLayout != null) {
			if (visible) {
				// The frame is used only if it exists and has not been recycled; the shade below
				// is shown either way.
				blurBitmap = playerController.getFrameBitmap(true);
				if (blurBitmap != null && !blurBitmap.isRecycled()) {
					this.blurLayout.setBackground(new BitmapDrawable(this.blurLayout.getResources(), blurBitmap));
				}
				this.shadeView.setVisibility(View.VISIBLE);
				this.shadeView.setAlpha(0);
				// The shade fades from 0 to 0.3 alpha over 300 ms, dimming the cover behind the
				// popup.
				this.shadeView.animate().alpha(0.3f).setDuration(300).start();
			} else {
				if (this.blurLayout.getVisibility() == View.VISIBLE) {
					this.blurLayout.setVisibility(View.INVISIBLE);
				}
				// The background is cleared before the bitmap is recycled, so the layout no longer
				// holds a drawable wrapping a recycled bitmap.
				this.blurLayout.setBackground(null);

				try {
					if (blurBitmap != null && !blurBitmap.isRecycled()) {
						blurBitmap.recycle();
						blurBitmap = null;
					}
				} catch(Throwable throwable) {
					throwable.printStackTrace();
				}

				this.shadeView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void bindBattery() {
		BatteryMonitor monitor = BatteryMonitor.getInstance();
		// Seeds the tip from the monitor's last known state right away, without waiting for a
		// battery callback.
		updateChargeTip(monitor.isCharging(), monitor.getLastPercent());
	}

	private void updateChargeTip(boolean isPlugged, int percent) {
		View tipView;
		if (isPlugged) {
			tipView = chargingTip;
			// At 100 percent or more the full-charge text is shown; otherwise the percent is
			// formatted into the charging string, for example 57 for R.string.fv.
			if (percent >= 100) {
				//充满电时显示满电提示
				tipText.setText(R.string.fu);
			} else {

                String showTip = container.getContext().getString(R.string.fv, percent);
				tipText.setText(showTip);
			}
		} else {
            // 判断是否需要显示指纹解锁 tip
            tipView = FingerprintSupport.isFingerprintUnlockEnabled(App.getInstance()) ? fingerprintTip : noFingerprintTip;
		}
		setTipView(tipView);

        // A new tip animator is made on each update because the tip view may have changed, and
        // later fades must target the one now shown.
        tipAlphaAnimator = new ObjectAnimator();
        tipAlphaAnimator.setTarget(currentTipView);
        tipAlphaAnimator.setPropertyName("alpha");
	}

	private void setTipView(View inflated) {
		this.currentTipView = inflated;
		// Exactly one of the three tips ends up visible and the other two become GONE, so they
		// take no layout space.
		noFingerprintTip.setVisibility(this.currentTipView == noFingerprintTip ? View.VISIBLE : View.GONE);
		fingerprintTip.setVisibility(this.currentTipView == fingerprintTip ? View.VISIBLE : View.GONE);
		chargingTip.setVisibility(this.currentTipView == chargingTip ? View.VISIBLE : View.GONE);
	}

	private void refreshTip() {
		if(this.currentTipView != null) {
			// The tip's text or show call is refreshed depending on which widget type the current
			// tip is.
			if(this.currentTipView instanceof ThemeShaderView) {
				((ThemeShaderView) this.currentTipView).setText(App.getInstance().getResources().getString(R.string.ed));
			}
			if(this.currentTipView instanceof FingerprintTipView) {
				((FingerprintTipView) this.currentTipView).show();
			}
		}
	}

	/**
	 * By EventBus naming, this runs on the main thread. Value 0 opens the panel directly, without
	 * the pause or click lock of the click path.
	 */
	public void onEventMainThread(IntHolder holder) {
        if(holder == null) {
            return;
        }
        switch (holder.getValue()) {
            case 0:
                openPanel();
                break;
            default:
                break;
        }
    }
}
