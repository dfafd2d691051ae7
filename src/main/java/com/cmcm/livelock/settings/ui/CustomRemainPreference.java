/*
 * Preference row showing a remaining count and a thumbnail image. update stores a timestamp and an
 * image URL. It turns the name default_video_image.jpg into a real URL through DefaultImageHelper.
 * onBindView puts the stored count and URL back each time the row view is rebuilt. Tapping the
 * image opens the locker. Tapping e6 adds 10 to the count, capped at 100, saves it to
 * LiveLockSettings and reports a stat.
 */
package com.cmcm.livelock.settings.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.config.LiveLockSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.stats.StatsReporter2;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.util.helper.DefaultImageHelper;
import com.cmcm.livelock.util.helper.ImageCallback;
import com.cmcm.livelock.video.VideoLibrary;

public class CustomRemainPreference extends Preference implements View.OnClickListener {

    /**
     * Only the three-argument constructor loads this from LiveLockSettings; the other constructors
     * leave it at 0 until setCount.
     */
    private int count;
    private long timestamp;
    private Toast toast;

    VolleyImageView imageView;
    private TextView countView;

    String imageUrl;

    public CustomRemainPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LiveLockSettings settings = LiveLockSettings.getInstance();
        this.count = settings.getRemainCount();
    }

    public CustomRemainPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRemainPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        imageView = (VolleyImageView) view.findViewById(R.id.e4);
        countView = (TextView) view.findViewById(R.id.e5);
        // Count and URL live in fields so each rebind can restore them; the view references are
        // replaced on every bind.
        countView.setText(String.valueOf(count));

        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setImageUrl(imageUrl);
        }

        imageView.setOnClickListener(this);
        view.findViewById(R.id.e6).setOnClickListener(this);
    }

    public void update(long timestamp, String imageUrl) {
        this.timestamp = timestamp;

        // The timestamp is always stored first. A nonempty URL equal to the current one then
        // returns early. A null or empty URL still goes through and is applied.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.equals(this.imageUrl)) {
            return;
        }

        if ("default_video_image.jpg".equals(imageUrl)) {
            this.imageUrl = imageUrl;
            DefaultImageHelper.loadDefaultImage(new ImageCallback() {
                @Override
                public void onImageLoaded(String url) {
                    // The loaded URL is applied only while the field is still null or still the
                    // default name. This way a later update with another URL is not overwritten by
                    // a slower default load.
                    if (CustomRemainPreference.this.imageUrl == null || "default_video_image.jpg".equals(CustomRemainPreference.this.imageUrl)) {
                        CustomRemainPreference.this.imageUrl = url;
                        if (imageView != null) {
                            imageView.setImageUrl(url);
                        }
                    }
                }
            });
        } else {
            this.imageUrl = imageUrl;
            if (imageView != null) {
                imageView.setImageUrl(imageUrl);
            }
        }
    }

    public void setCount(int count) {
        this.count = count;

        if (countView != null) {
            countView.setText(String.valueOf(count));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.e4:
                openLocker(timestamp);
                break;
            case R.id.e6:
                addCount(10);
                break;
            default:break;
        }
    }

    private void showMaxToast() {
        if (toast == null) {
            // Built once from the application context and reused, so repeated taps show the same
            // toast again.
            toast = Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.b8), Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private void addCount(int toAdd) {
        LiveLockSettings settings = LiveLockSettings.getInstance();

        // Example: count 95 plus 10 gives min(100, 105) = 100, so the toast shows and the count
        // stays 100. Count 80 becomes 90 with no toast.
        int result = Math.min(100, count + toAdd);

        if (result >= 100) {
            this.showMaxToast();
        } else {
            VideoLibrary videoLibrary = VideoLibrary.getInstance();
            int leftRec = videoLibrary.getRecommendCount();
            settings.setRemainCount(leftRec);
        }

        setCount(result);
        // The capped result is written after the branch, so the stored value matches what the row
        // shows.
        settings.setRemainCount(result);
        StatsReporter2.report((byte)2);
    }

    private void openLocker(long timestamp) {
        LockerService.showLocker(getContext());
    }
}
