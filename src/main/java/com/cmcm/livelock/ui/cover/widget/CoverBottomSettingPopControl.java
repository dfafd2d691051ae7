/*
 * Drives a sliding settings panel on the cover. It binds the panel's views, fills them from
 * LockerSettings and VideoInfoModel on reload, and turns clicks into settings changes, collection
 * toggles, report events and MainActivity launches. reload registers the instance on the default
 * EventBus and onBeforeHide unregisters it, so the IntHolder and FlagHolder handlers act only
 * between those two calls. The auto-switch countdown lives in LockerSettings as a stored remaining
 * time plus an end timestamp that uses -1 for unset. syncCountdown reconciles the two values, and
 * updateDurationText renders the remaining time as days, hours and minutes.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.holder.FlagHolder;
import com.cmcm.livelock.holder.IntHolder;
import com.cmcm.livelock.report.AutoPlaySetReport;
import com.cmcm.livelock.report.CollectionReport;
import com.cmcm.livelock.report.ControlPanelReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.settings.ui.widget.SwitchButton;
import com.cmcm.livelock.ui.cover.CoverManager;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;
import com.cmcm.livelock.util.DateTimeUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;

import de.greenrobot.event.EventBus;

public class CoverBottomSettingPopControl extends CoverSlider implements View.OnClickListener, BackHomeHandler {
    private Context context;

    private View anchorView;
    private ImageView collectIcon;
    private TextView durationText;
    private TextView titleText;
    private ImageView stateIcon;
    private FrameLayout footerLayout;
    private TextView subtitleText;
    private TextView hintText;
    private SwitchButton lockSwitch;

    public CoverBottomSettingPopControl(ViewGroup container, @NonNull View maskLayer, PartialBlurLayout controlPanel) {
        super(container, maskLayer, controlPanel);
        initViews();
    }

    /**
     * Counts screen-on opens per day and in total. With no stored first time, one is recorded. If
     * the stored first time falls on a different day from now, the first time is recorded again
     * and today's count restarts at 1; otherwise today's count grows by one. The total grows on
     * every call.
     */
    public static void countDailyOpen(){
        LockerSettings settings = LockerSettings.getInstance();
        long lastRecord = settings.getLiveVideoTodayBrightScreenFirstTime();
        if (lastRecord == 0){
            settings.recordLiveVideoTodayBrightScreenFirstTime();
        }
        if (DateTimeUtils.isDifferentDay(lastRecord, System.currentTimeMillis())){
            settings.recordLiveVideoTodayBrightScreenFirstTime();
            settings.setLiveVideoTodayBrightScreenTime(1);
        }else{
            settings.setLiveVideoTodayBrightScreenTime(settings.getLiveVideoTodayBrightScreenTime()+1);
        }
        settings.incrementLiveVideoTotalBrightScreenTime();
    }

    private void initViews(){
        // All lookups use target from the superclass and assume its layout holds these ids; a
        // missing id yields null and the setOnClickListener calls then throw.
        context = target.getContext();

        anchorView = target.findViewById(R.id.jr);
        collectIcon = (ImageView)target.findViewById(R.id.jx);
        durationText = (TextView)target.findViewById(R.id.ju);
        titleText = (TextView)target.findViewById(R.id.jt);
        target.findViewById(R.id.k4).setOnClickListener(this);
        target.findViewById(R.id.k2).setOnClickListener(this);
        target.findViewById(R.id.jw).setOnClickListener(this);
        target.findViewById(R.id.jz).setOnClickListener(this);
        lockSwitch = (SwitchButton)target.findViewById(R.id.jv);
        // lockSwitch shares this class's click handler, so toggling is applied in onClick rather
        // than through a checked-change listener.
        lockSwitch.setThumbColor(createSwitchTint());
        lockSwitch.setOnClickListener(this);
        target.findViewById(R.id.j3).setOnClickListener(this);
        target.findViewById(R.id.k0).setOnClickListener(this);
        stateIcon = (ImageView)target.findViewById(R.id.k1);
        footerLayout = (FrameLayout)target.findViewById(R.id.jy);
        footerLayout.setOnClickListener(this);
        hintText = (TextView)target.findViewById(R.id.k3);
        subtitleText = (TextView)target.findViewById(R.id.k5);
    }

    private static ColorStateList createSwitchTint(){
        // A ColorStateList uses the first state set that matches, so the disabled entries come
        // first and win over the pressed and checked ones. Checked states get white and unchecked
        // states get grey, except that a disabled checked switch stays white.
        final int[][] states = new int[][] { new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[] {-android.R.attr.state_enabled},
                new int[] {android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[] {android.R.attr.state_pressed, android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked},
                new int[] {-android.R.attr.state_checked}
        };
        final int[] colors = new int[] { 0xFFFFFFFF,
                0xFF999999,
                0xFF999999,
                0xFFFFFFFF,
                0xFFFFFFFF,
                0xFF999999
        };
        return new ColorStateList(states, colors);
    }

    @Override
    protected void reload(){
        // Reports action 2 with the current video id on every reload.
        trackAction((byte) 2);
        titleText.setText(context.getString(R.string.f2));
        hintText.setText(R.string.b_);
        subtitleText.setText(R.string.d8);

        // The icons are set from current settings before refreshAll runs. Registration is guarded
        // because greenrobot EventBus rejects registering the same subscriber twice.
        updateStateIcon(LockerSettings.getInstance().isVolumeMute());
        updateCollectIcon();

        refreshAll();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void refreshAll(){
        // syncCountdown must run before updateDurationText so the text shows the reconciled
        // remaining time.
        updateLockSwitch();
        syncCountdown();
        updateDurationText();
    }

    private void syncCountdown(){
        LockerSettings settings = LockerSettings.getInstance();
        // With auto-switch off, nothing is reconciled and the stored remaining time stays as it
        // was.
        if (settings.isAutoSwitchVideo()){
            long now = System.currentTimeMillis();
            long endTime = settings.getCurrentVideoPlayEndTime();
            if (endTime == -1){// No end time set yet: count the remaining time from now
                // Example: 10 minutes remaining and no end time give an end 600000 ms from now,
                // which later calls turn back into a remaining time.
                endTime = now + settings.getCurrentVideoRemainTime();
                settings.setCurrentVideoPlayEndTime(endTime);
            }else if (now >= endTime){// End time already passed: keep one minute remaining
                settings.setCurrentVideoRemainTime(60*1000);
            }else{// Otherwise store the time that remains, at least one minute
                // Example: 30 s left is raised to 60000 ms, while 5 minutes left stores 300000 ms;
                // the end time itself is left unchanged.
                long duration = endTime - now;
                if (duration < 60*1000)
                    duration = 60*1000;
                settings.setCurrentVideoRemainTime(duration);
            }
        }
    }

    private void updateDurationText(){
        LockerSettings settings = LockerSettings.getInstance();

        long duration = settings.getCurrentVideoRemainTime();
        durationText.setText(formatDuration(duration));
    }

    private static String formatDuration(long time){
        // The minute count is rounded first and then split. Example: 90060000 ms is 1501 minutes,
        // which becomes 1 day, 1 hour and 1 minute; 29 s rounds to 0 minutes.
        int min = Math.round(time / (1000*60.0f));
        int days = min / (60*24);
        int hours = (min - days*60*24) / 60;
        int minutes = min - days*60*24 - hours*60;
        LogUtil.info("PlayListManager", "days= " + days + ", hours = " + hours + ", minutes = " + minutes);

        Resources resources = App.getInstance().getResources();
        // Each part goes through a plural resource, where the count both picks the form and fills
        // the format argument; parts that are zero still appear in the text.
        return resources.getQuantityString(R.plurals.a, days, days) + ' '
                + resources.getQuantityString(R.plurals.b, hours, hours) + ' '
                + resources.getQuantityString(R.plurals.c, minutes, minutes);
    }

    private void updateLockSwitch(){
        boolean isEditOpen = !LockerSettings.getInstance().isAutoSwitchVideo();
        titleText.setText(R.string.fm);
        // The text is hidden by default and becomes visible only when auto-switch is on and
        // StorageCheckUtil reports its test file.
        durationText.setVisibility(View.INVISIBLE);

        if (isEditOpen) {
            // The switch shows checked exactly when auto-switch is on.
            lockSwitch.setChecked(false);
            durationText.setVisibility(View.INVISIBLE);
        }else{
            lockSwitch.setChecked(true);
            if (StorageCheckUtil.isTestFilePresent()){
                durationText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(IntHolder target){
        // Only value 2 is handled, by reconciling and redrawing the countdown; other values are
        // ignored.
        switch (target.getValue()){
            case 2:
                syncCountdown();
                updateDurationText();
                break;
        }
    }

    private void updateStateIcon(boolean isMute){
        if (isMute){
            // The muted and unmuted states each pick their own drawable.
            stateIcon.setImageResource(R.drawable.bn);
        }else{
            stateIcon.setImageResource(R.drawable.bo);
        }
    }

    private void trackAction(byte action){
        ControlPanelReport.report(action, VideoInfoModel.getInstance().getCurrentVideoId());
    }

    public void onEventMainThread(FlagHolder action){
        // Receives the FlagHolder that the mute click posts, so every registered panel, this one
        // included, updates its icon from the event.
        updateStateIcon(action.flag);
    }

    /**
     * Source 1 and the given tag are passed under start_activity; the onClick branches pass tags
     * 2, 3, 4 or 7.
     */
    private static void openMainActivity(Context context, int tag){
        Bundle bundle = new Bundle();
        bundle.putInt("extra_source", 1);
        bundle.putInt("start_activity", tag);
        MainActivity.start(context, bundle, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.j3:
                // Hides the panel with 300 and 2 passed to hide; the Runnable handed to hide posts
                // IntHolder 0.
                hide(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new IntHolder(0));
                    }
                }, 300, 2);
                break;
            case R.id.jv:
                LogUtil.info("CoverBottomSettingPopControl", "LikeVideoPopWindow lock_unlock video");
                LockerSettings settings = LockerSettings.getInstance();
                // The new state is the inverse of the stored setting, not of
                // lockSwitch.isChecked(); refreshAll then sets the switch to match the settings.
                boolean nowChecked = !settings.isAutoSwitchVideo();
                settings.setAutoSwitchVideo(nowChecked);
                // Turning auto-switch on stores -1, so syncCountdown in refreshAll sets a fresh
                // end time of now plus the remaining time. Turning it off stores that end time
                // here directly, and syncCountdown then skips it.
                settings.setCurrentVideoPlayEndTime(nowChecked ? -1 : System.currentTimeMillis() + settings.getCurrentVideoRemainTime());
                refreshAll();
                PlayListManager.getInstance().preparePlayList(false);

                // Reports 19 when auto-switch is turned on and 20 when it is turned off;
                // AutoPlaySetReport uses 1 and 2 for the same two cases.
                trackAction(nowChecked ? (byte)19 : (byte)20);
                AutoPlaySetReport.report(nowChecked ? (byte) 1 : (byte) 2);
                break;
            case R.id.jw:
                LogUtil.info("CoverBottomSettingPopControl", "clicked collect!");
                VideoInfo info = VideoInfoModel.getInstance().getMarkedCurrentVideo();
                // With no marked current video, the click does nothing, not even a report.
                if (info == null)
                    break;
                // The state is captured before the toggle, so CollectionReport receives the old
                // state. The icon switches to the drawable that updateCollectIcon uses for the new
                // state.
                final boolean isCollected = info.getCollected() == VideoInfo.COLLECTED;
                if (isCollected) {
                    trackAction((byte) 16);

                    VideoInfoModel.getInstance().uncollectVideo(info);
                    collectIcon.setImageResource(R.drawable.bj);
                } else {
                    trackAction((byte) 15);

                    VideoInfoModel.getInstance().collectVideo(info);
                    collectIcon.setImageResource(R.drawable.be);
                }
                CollectionReport.report(isCollected, (byte) 1, info.getVideoId());
                PlayListManager.getInstance().refreshIfCollectionChanged();
                break;
            case R.id.jz:
                // Each MainActivity launch first calls sendDefaultMessage on CoverManager and
                // reports its own action code.
                CoverManager.getInstance().sendDefaultMessage();
                trackAction((byte)11);

                openMainActivity(context, 4);
                break;
            case R.id.k0:
                boolean mute = LockerSettings.getInstance().isVolumeMute();
                // The stored mute flag is flipped and broadcast. The icon changes only when
                // onEventMainThread receives the FlagHolder; 13 is reported when muting and 12
                // when unmuting.
                mute = !mute;
                LockerSettings.getInstance().setVolumeMute(mute);
                EventBus.getDefault().post(new FlagHolder(mute));

                if (mute){
                    trackAction((byte)13);
                }else{
                    trackAction((byte)12);
                }
                break;
            case R.id.k2:
                CoverManager.getInstance().sendDefaultMessage();
                trackAction((byte)10);

                openMainActivity(context, 2);
                break;
            case R.id.k4:
                CoverManager.getInstance().sendDefaultMessage();
                trackAction((byte)14);

                openMainActivity(context, 7);
                break;
            case R.id.jy:
                CoverManager.getInstance().sendDefaultMessage();
                trackAction((byte)21);

                openMainActivity(context, 3);
                break;
        }
    }

    private void updateCollectIcon(){
        VideoInfo info = VideoInfoModel.getInstance().getMarkedCurrentVideo();
        if (info != null && info.getCollected() == VideoInfo.COLLECTED) {
            collectIcon.setImageResource(R.drawable.be);
        } else {
            collectIcon.setImageResource(R.drawable.bj);
        }
    }

    @Override
    protected void onBeforeHide() {
        super.onBeforeHide();
        // Undoes the registration made in reload, so the event handlers stop touching the panel's
        // views after this point.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public float getPanelHeight() {
        // Returns 0 until the anchor view is bound.
        return anchorView == null ? 0 : anchorView.getHeight();
    }

    @Override
    public boolean onHide() {
        // onHide2 from the superclass decides: when it returns true the panel is shown again, and
        // false is returned either way.
        if (onHide2()){
            onShow();
        }
        return false;
    }

    @Override
    public boolean animateOut() {
        // Always reports that there is no outgoing animation.
        return false;
    }
}
