/*
 * Runs the lock cover's clock, date, status icons, progress bar and sound button. It animates the
 * clock between a large centred layout and a small one beside the info row as video state values
 * arrive through onValueChanged. Offsets are recomputed on every global layout of the hour view
 * and read by the animations. onIntentReceived starts status monitoring, the battery listener and
 * EventBus registration; onShown and onHidden start and stop the time tick; onIndexSelected undoes
 * the registrations. Sound toggles are posted as FlagHolder events and return through
 * onEventMainThread to update the player and the icon.
 */
package com.cmcm.livelock.ui.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.holder.FlagHolder;
import com.cmcm.livelock.holder.IntHolder;
import com.cmcm.livelock.report.ScreenInteractReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.datetime.DateFormatHelper;
import com.cmcm.livelock.ui.cover.widget.CoverListener;
import com.cmcm.livelock.ui.cover.widget.IntValueListener;
import com.cmcm.livelock.ui.cover.widget.TimeTickRefresher;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.ui.widget.TopProgressBar;
import com.cmcm.livelock.ui.widget.statusbar.ChargeSmallIcon;
import com.cmcm.livelock.ui.widget.statusbar.SimSignalView;
import com.cmcm.livelock.ui.widget.statusbar.WifiView;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogUtil;

import de.greenrobot.event.EventBus;

public class NormalLayoutControl implements WidgetListener, IntValueListener {


    /**
     * Found as R.id.ha in the group passed to the constructor; every other view is looked up
     * beneath it.
     */
    private View coverView;
    private TextView titleView;
    private ViewGroup rootGroup;
    private TextView hourView;
    private TextView dateView;
    private TopProgressBar progressBar;

    /**
     * translationXSmall shifts infoLayout in the small state, while translationXLarge and
     * translationYLarge move hourView. All three are filled by computeLayoutOffsets.
     */
    private float translationXSmall;
    private float translationXLarge;
    private float translationYLarge;
    private float scaleSmall;
    private float scaleSmallY;

    /**
     * largeTypeface is the title's typeface captured on the first layout pass. thinTypeface is
     * applied to the clock while it grows to the large state.
     */
    private Typeface largeTypeface;
    private Typeface thinTypeface;

    private ImageView soundButton;

    /**
     * Lets the typefaces be captured only once, while offsets are still recomputed on every layout
     * pass.
     */
    private boolean firstLayout = true;

    private WifiView wifiView;
    private SimSignalView simSignalView;
    private ChargeSmallIcon chargeIcon;

    private PlayerViewController playerController;
    private boolean animating = false;

    private TimeTickRefresher timeUpdater;
    private LinearLayout infoLayout;

    /**
     * On each time tick, the clock text is refreshed and an IntHolder(2) is handed to
     * EventBus.getDefault().post.
     */
    private CoverListener coverListener = new CoverListener() {
        @Override
        public void onDismiss() {
            refreshTime();
            EventBus.getDefault().post(new IntHolder(2));
        }
    };

    /**
     * Forwards battery changes to the charge icon. It is registered in onIntentReceived and
     * removed in onIndexSelected.
     */
    private BatteryMonitor.BatteryListener batteryListener = new BatteryMonitor.BatteryListener() {
        @Override
        public void onBatteryChanged(boolean isCharging, int level) {
            if (chargeIcon != null) {
                chargeIcon.updateLevel(isCharging, level);
            }
        }
    };

    public NormalLayoutControl(ViewGroup viewGroup, PlayerViewController controller) {
        coverView = viewGroup.findViewById(R.id.ha);
        playerController = controller;
        timeUpdater = new TimeTickRefresher();
        initViews();
    }

    /**
     * Adds getTop of the view and of each ancestor until root is reached, giving the view's top
     * relative to root. Example: a view with top 20 inside a parent whose offset in root is 50
     * gives 70. If root is not an ancestor, the sum runs up to the first parent that is not a
     * ViewGroup.
     */
    private static int getViewOffsetY(final View v, ViewGroup root) {
        if (root == null || v == null || root == v) {
            return 0;
        }
        int pTop = v.getTop();
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            pTop += getViewOffsetY(vp, root);
        }
        return pTop;
    }

    /**
     * Same walk as getViewOffsetY, but summing getLeft.
     */
    private static int getViewOffsetX(final View v, ViewGroup root) {
        if (root == null || v == null || root == v) {
            return 0;
        }
        int pTop = v.getLeft();
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            pTop += getViewOffsetX(vp, root);
        }
        return pTop;
    }

    private void initViews() {
        // coverView already carries id R.id.ha, so this lookup finds coverView itself.
        rootGroup = (ViewGroup) coverView.findViewById(R.id.ha);
        titleView = (TextView) coverView.findViewById(R.id.ko);
        hourView = (TextView) coverView.findViewById(R.id.l8);
        infoLayout = (LinearLayout) coverView.findViewById(R.id.kp);
        dateView = (TextView) coverView.findViewById(R.id.l9);
        progressBar = (TopProgressBar) coverView.findViewById(R.id.kl);
        progressBar.setController(playerController);

        soundButton = (ImageView) coverView.findViewById(R.id.kn);

        wifiView = (WifiView) coverView.findViewById(R.id.kq);
        simSignalView = (SimSignalView) coverView.findViewById(R.id.kr);
        chargeIcon = (ChargeSmallIcon) coverView.findViewById(R.id.ks);

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored mute flag and posts it. The icon and player are updated when
                // the FlagHolder comes back through onEventMainThread, not here. Act 14 is
                // reported on mute and 15 on unmute.
                boolean isVolumeMute = !LockerSettings.getInstance().isVolumeMute();
                LockerSettings.getInstance().setVolumeMute(isVolumeMute);
                EventBus.getDefault().post(new FlagHolder(isVolumeMute));
                reportPlayStat(isVolumeMute ? (byte) 14 : (byte) 15);
            }
        });

        // Offsets depend on measured sizes and positions, so they are computed after layout and
        // refreshed on every later pass, because the listener is never removed.
        hourView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            firstLayout = false;
                            largeTypeface = titleView.getTypeface();
                            thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
                        }
                        computeLayoutOffsets();
                    }
                });
    }

    /**
     * Applies mute to the player first, then shows drawable jb when muted and jc otherwise.
     */
    private void updateSoundIcon(boolean isMute) {
        if (playerController != null)
            playerController.setMute(isMute);
        if (soundButton != null) {
            if (isMute) {
                soundButton.setImageResource(R.drawable.jb);
            } else {
                soundButton.setImageResource(R.drawable.jc);
            }
        }
    }

    private void animateToSmall(long duration, long delay) {
        animating = true;
        // The clock keeps the thin face while it shrinks and takes largeTypeface once the shrink
        // ends. animating, set just above, is cleared only when animateToLarge finishes.
        hourView.animate().translationX(translationXLarge).translationY(translationYLarge)
                .scaleX(scaleSmall).scaleY(scaleSmallY)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hourView.setTypeface(largeTypeface);
                    }
                }).setStartDelay(delay);
        infoLayout.animate().translationX(translationXSmall)
                .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(duration)
                .setStartDelay(delay);
        dateView.animate().alpha(0.f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(duration).setStartDelay(delay);
    }

    private void animateToLarge(long duration, long delay) {
        // Returns every transform to identity, so the large state is the view's laid-out position.
        // The thin typeface is applied as the growth starts.
        hourView.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        hourView.setTypeface(thinTypeface);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }
                }).setStartDelay(delay);
        infoLayout.animate().translationX(0.f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(duration)
                .setStartDelay(delay);
        dateView.animate().alpha(1.f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(duration).setStartDelay(delay);
    }

    private void computeLayoutOffsets() {
        // Both axes use the same scale, and computeViewPosition uses it to allow for the shrunken
        // height when placing the clock vertically.
        scaleSmall = scaleSmallY = 0.203125f;
        // Positions are measured on titleView but applied as translations to hourView and
        // infoLayout.
        float[] posTitle = computeViewPosition(titleView, scaleSmallY);
        translationXLarge = -1 * posTitle[0];
        translationYLarge = -1 * posTitle[1];
        translationXSmall = posTitle[2];
    }

    private void startTimeUpdate() {
        timeUpdater.addListener(coverListener);
        timeUpdater.register();
    }

    private void stopTimeUpdate() {
        timeUpdater.unregister();
        // Clearing after unregistering means the next startTimeUpdate adds coverListener to an
        // empty listener set.
        timeUpdater.clearListeners();
    }


    private void refreshTime() {
        DateFormatHelper helper = DateFormatHelper.getInstance();
        // Follows the system 12/24-hour setting read through the application instance.
        final String time = helper.formatTime(DateFormat.is24HourFormat(App.getInstance()), 0);
        final String date = helper.formatDate(App.getInstance());
        if (hourView != null) {
            hourView.setText(time);
        }
        if (dateView != null) {
            dateView.setText(date);
        }
    }

    @Override
    public void onIntentReceived(Intent intent) {
        if (wifiView != null) {
            wifiView.startMonitoring();
        }
        if (simSignalView != null) {
            simSignalView.startMonitoring();
        }
        if (chargeIcon != null) {
            chargeIcon.onIntentReceived(null);
        }
        BatteryMonitor.getInstance().addListener(batteryListener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onShown() {
        if (chargeIcon != null) {
            chargeIcon.onShown();
        }
        startTimeUpdate();
    }

    @Override
    public void onHidden() {
        if (chargeIcon != null) {
            chargeIcon.onHidden();
        }
        stopTimeUpdate();
    }

    @Override
    public void onIndexSelected(int index) {
        EventBus.getDefault().unregister(this);
        BatteryMonitor.getInstance().removeListener(batteryListener);
        if (wifiView != null) {
            wifiView.stopMonitoring();
        }
        if (simSignalView != null) {
            simSignalView.stopMonitoring();
        }
        if (chargeIcon != null) {
            chargeIcon.onIndexSelected(0);
        }
    }

    @Override
    public void onValueChanged(int value) {
        String msg;
        // 1001 restores the large clock with zero duration. 1004 and 1006 shrink it, and 1005 and
        // 1007 enlarge it, each over 500 ms with no delay. 1002 and 1003 leave the layout alone
        // and affect only the progress bar, the button and the log.
        switch (value) {
            case 1001:
                setLayoutStateDelayed(true, 0L, 0L);
                msg = "";
                break;
            case 1002:
                msg = "播放结束";
                break;
            case 1003:
                msg = "播放1s暂停";
                break;
            case 1004:
            case 1006:
                msg = "播放1s暂停后，恢复播放";
                setLayoutState(false, 0L);
                break;
            case 1005:
                msg = "操作层消失";
                setLayoutState(true, 0L);
                break;
            case 1007:
                msg = "播放开始";
                setLayoutState(true, 0L);
                break;
            default:
                msg = "";
                break;
        }
        // The progress bar is requested visible for 1002, 1004 and 1006 and hidden for every other
        // value.
        setProgressVisible(value == 1004 || value == 1006 || value == 1002);
        animateButtonForState(value);
        LogUtil.info("NormalLayoutControl", "[NormalLayoutControl] onVideoStateChange state = " + value + ", msg = " + msg);
    }

    //设置progressBar的可见性
    private void setProgressVisible(boolean progressShow) {
        // Showing is skipped when the player asks to hide progress, while hiding always goes
        // through. Nothing changes while CoverViewContainer forces the cover shown. Alpha is reset
        // to 1 in both cases.
        if (progressBar != null && (!progressShow || !playerController.shouldHideProgress()) && !CoverViewContainer.getForceShow()) {
            progressBar.setAlpha(1.f);
            progressBar.setVisibility(progressShow ? View.VISIBLE : View.INVISIBLE);
            progressBar.invalidate();
        }
    }

    /**
     * Only the unmuted branch pushes a state to the player. The button is made INVISIBLE, keeping
     * its space, when the player reports no sound.
     */
    public void refreshSoundButton() {
        if (soundButton != null) {
            if (LockerSettings.getInstance().isVolumeMute()) {
                soundButton.setImageResource(R.drawable.jb);
            } else {
                soundButton.setImageResource(R.drawable.jc);
                playerController.setMute(false);
            }
            if (playerController.isSoundAvailable())
                soundButton.setVisibility(View.VISIBLE);
            else
                soundButton.setVisibility(View.INVISIBLE);
        }
    }

    private void animateButtonForState(int state) {
        // Only a visible button animates. 1001, 1004 and 1006 enlarge it to 1.3 with the default
        // duration, and other values return it to 1.0 over 500 ms.
        if (soundButton.getVisibility() == View.VISIBLE) {
            if (state == 1004
                    || state == 1001
                    || state == 1006) {
                soundButton.animate().scaleX(1.3f).scaleY(1.3f).start();
            } else {
                soundButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500).start();
            }
        }
    }

    private void setLayoutState(boolean isLarge, long duration) {
        // Passes 500 first and duration second. setLayoutStateDelayed forwards them in that order
        // to the animate methods, whose first parameter is the animation duration and second the
        // start delay. So setLayoutState(true, 0) animates over 500 ms with no delay.
        setLayoutStateDelayed(isLarge, 500, duration);
    }

    private void setLayoutStateDelayed(boolean isLarge, long delayDuration, long normalDuration) {
        // While the cover is force-shown, the clock keeps its current layout.
        if (CoverViewContainer.getForceShow()) {
            return;
        }
        if (isLarge) {
            animateToLarge(delayDuration, normalDuration);
        } else {
            animateToSmall(delayDuration, normalDuration);
        }
    }

    /**
     * result[0] is how far right the view must move for its centre to reach the screen's
     * horizontal centre. Example: a 1080 px screen with a 400 px view at left offset 40 gives 540
     * - (200 + 40) = 300. result[1] aims at 100 dp plus half the height divided by scale, minus
     * the view's current vertical centre. result[2] is the negated view width plus 4 dp.
     */
    private float[] computeViewPosition(View container, float scale) {
        float width = container.getMeasuredWidth();
        float height = container.getMeasuredHeight();

        float[] result = new float[3];
        result[0] = container.getResources().getDisplayMetrics().widthPixels / 2.0f
                - (width / 2.0f + getViewOffsetX(container, rootGroup));
        result[1] = DisplayUtil.dpToPx(100.0f) + container.getHeight() / 2.0f * (1f / scale)
                - (height / 2.0f + getViewOffsetY(container, rootGroup));
        result[2] = -container.getWidth() - DisplayUtil.dpToPx(4.0f);
        return result;
    }

    /**
     * EventBus calls this on the main thread for every FlagHolder posted while this object is
     * registered, including the sound button's own posts.
     */
    public void onEventMainThread(FlagHolder holder) {
        updateSoundIcon(holder.flag);
    }

    /**
     * 播放声音等状态变更时上报壁纸信息
     */
    private void reportPlayStat(byte act) {
        // Tags the report with the id of the video currently in VideoInfoModel.
        String id = VideoInfoModel.getInstance().getCurrentVideoId();
        new ScreenInteractReport().setVideoId(id).setAct(act).report(true);
    }
}
