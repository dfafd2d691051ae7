/*
 * Shows how many plays the current video has left, next to a thumbnail and an add button. The
 * count is read from LockerSettings when the preference is built and written into the row at bind
 * time. Each add click raises it by 10 up to 100, stores it back and reports the click. Clicking
 * the thumbnail writes the decrease setting to false and then force-starts the locker service.
 */
package com.cmcm.livelock.settings.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.report.HomepageReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.LockerService;

/**
 * 剩余次数相关项目
 */
public class CustomRemainPreference extends Preference implements View.OnClickListener {
    private int remainCount;
    private long lockTime;
    private String imageUrl;
    private VolleyImageView imageView;
    private TextView countView;
    /**
     * Created on first use and reused, so repeated presses show the same Toast object again.
     */
    private Toast toast;

    public CustomRemainPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both constructors load the stored count.
        remainCount = LockerSettings.getInstance().getCurrentVideoLeftPlayTime();
    }

    public CustomRemainPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        remainCount = LockerSettings.getInstance().getCurrentVideoLeftPlayTime();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        imageView = (VolleyImageView) view.findViewById(R.id.il);
        countView = (TextView) view.findViewById(R.id.im);
        // countView is kept so setRemainCount can refresh the visible number without waiting for a
        // rebind.
        countView.setText(String.valueOf(remainCount));
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setImageUrl(imageUrl);
        }
        imageView.setOnClickListener(this);
        View addView = view.findViewById(R.id.in);
        addView.setOnClickListener(this);
    }

    public void setRemainCount(int count) {
        remainCount = count;
        // Before the first bind countView is null, so only the field changes and onBindView shows
        // the value later.
        if (countView != null) {
            countView.setText(String.valueOf(remainCount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.il:
                unlock(lockTime);
                break;
            case R.id.in:
                addRemain(10);
                break;
        }
    }

    private void showToast() {
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.cw), Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private void addRemain(int toAdd) {
        LockerSettings settings = LockerSettings.getInstance();
        // Capped at 100: with 95 left, 95 + 10 = 105 becomes 100, the toast shows and the add
        // counter is not bumped; with 80 left the result is 90 and the add counter for the current
        // video id is incremented. Reaching exactly 100 (90 + 10) also takes the toast branch.
        int newCount = Math.min(100, remainCount + toAdd);
        if (newCount >= 100) {
            showToast();
        } else {
            settings.incrementAddTimes(VideoInfoModel.getInstance().getCurrentVideoId());
        }
        setRemainCount(newCount);
        // Shown and persisted even when capped, so this path never stores more than 100.
        settings.setCurrentVideoLeftPlayTime(newCount);
        //报告点击了'添加'按钮
        HomepageReport.report((byte) 2);
    }

    private void unlock(long lockIntervalTime) {
        // The setting is written before the service is forced to start.
        LockerSettings.getInstance().setShouldDecreaseLeftTime(false);
        LockerService.startLockerServiceForce(getContext());
    }
}
