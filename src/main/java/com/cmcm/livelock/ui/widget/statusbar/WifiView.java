/*
 * Draws a Wi-Fi indicator as an upward-facing quarter-circle wedge in translucent white. A smaller
 * or equal white wedge on the same center shows the current level. startMonitoring creates a
 * receiver that reads the level at once, then updates it on RSSI, network-state and Wi-Fi-state
 * broadcasts. Some broadcasts also toggle visibility. stopMonitoring unregisters it. Each level
 * change invalidates the view.
 */
package com.cmcm.livelock.ui.widget.statusbar;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class WifiView extends View {

    private Paint paint;
    /**
     * This holds the level from calculateSignalLevel with 4 buckets, so it ranges from 0 to 3. It
     * is reset to 0 on disconnect or disable.
     */
    private int level = 0;
    private WifiStateReceiver receiver;
    private RectF arcRect;

    public WifiView(Context context) {
        super(context);
        init();
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public WifiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public WifiView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(0x33ffffff);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);

        // The oval is pushed down a quarter of the height, which places the wedge apex at three
        // quarters of the height and the arc top at one quarter.
        float offsetTop = getHeight() / 4f;

        arcRect.left = 0;
        arcRect.top = offsetTop;
        arcRect.right = getWidth();
        arcRect.bottom = getHeight() + offsetTop;

        // Angles run clockwise from three o'clock, so 225 to 315 degrees is the upward quarter.
        // useCenter true closes it into a pie wedge.
        canvas.drawArc(arcRect, 225, 90, true, paint);

        // Each level's oval shares the full oval's center, so the wedges nest. Level 1 uses the
        // middle third, giving a radius of width/6. Level 2 uses a radius of width/3, and 3 fills
        // the whole wedge. These steps use integer division, so a width of 30 gives a level-1 rect
        // from 10 to 20.
        if (level == 1) {
            paint.setColor(0xffffffff);
            arcRect.left = getWidth() / 3;
            arcRect.top = getHeight() / 3 + offsetTop;
            arcRect.right = getWidth() * 2 / 3;
            arcRect.bottom = getHeight() * 2 / 3 + offsetTop;
            canvas.drawArc(arcRect, 225, 90, true, paint);
        } else if (level == 2) {
            paint.setColor(0xffffffff);
            arcRect.left = getWidth() / 6;
            arcRect.top = getHeight() / 6 + offsetTop;
            arcRect.right = getWidth() * 5 / 6;
            arcRect.bottom = getHeight() * 5 / 6 + offsetTop;
            canvas.drawArc(arcRect, 225, 90, true, paint);
        } else if (level > 2) {
            paint.setColor(0xffffffff);
            arcRect.left = 0;
            arcRect.top = offsetTop;
            arcRect.right = getWidth();
            arcRect.bottom = getHeight() + offsetTop;
            canvas.drawArc(arcRect, 225, 90, true, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void startMonitoring() {
        registerReceiver();
    }

    public void stopMonitoring() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void registerReceiver() {
        // The receiver constructor reads the current level and invalidates, so the view shows the
        // present state before any broadcast arrives.
        receiver = new WifiStateReceiver(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(receiver, filter);
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        Context appContext;

        public WifiStateReceiver(Context ctx) {
            appContext = ctx;
            level = readSignalLevel(ctx);
            invalidate();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    // An RSSI change is the only event that makes the view visible again after a
                    // disconnect or disable has hidden it.
                    level = readSignalLevel(context);
                    setVisibility(View.VISIBLE);
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null) {
                        // Only DISCONNECTED hides the view. Other network states leave the level
                        // and visibility as they were.
                        if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            level = 0;
                            setVisibility(View.GONE);
                        }
                    }
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    // A missing extra defaults to DISABLED, so such a broadcast also hides the
                    // view.
                    int wi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    if (wi_state == WifiManager.WIFI_STATE_DISABLED) {
                        level = 0;
                        setVisibility(View.GONE);
                    }
                }
                // Every broadcast with a non-empty action redraws, even when nothing changed.
                invalidate();
            }
        }

        private int readSignalLevel(Context context) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            int signalLevel = 0;
            // A null BSSID means no access point is associated, so the level stays 0.
            if (wi != null && wi.getBSSID() != null) {
                // RSSI is bucketed into 0 to 3, so the strongest signal takes the level > 2 branch
                // in onDraw.
                signalLevel = WifiManager.calculateSignalLevel(wi.getRssi(), 4);
            }
            return signalLevel;
        }
    }
}
