/*
 * Draws a cellular signal indicator as a translucent right triangle, then overlays a white
 * triangle sized by signalLevel from 0 to 4. startMonitoring reads the current SIM and network
 * state, sets visibility and attaches a signal-strength listener. It also registers a SIM-state
 * broadcast receiver that reruns the same check on each change. stopMonitoring unregisters the
 * receiver and detaches the listener. Readings arrive through SignalStrength.getLevel, and each
 * one triggers a redraw.
 */
package com.cmcm.livelock.ui.widget.statusbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class SimSignalView extends View {
    private TelephonyManager telephony;
    private SimStateReceiver simReceiver;
    private PhoneStateListener phoneListener;
    private Paint paint;
    private Path path;
    /**
     * This holds the last level from SignalStrength.getLevel. 0 draws only the background
     * triangle.
     */
    private int signalLevel = 0;

    public static final String[] LEVEL_NAMES = new String[]{ "none", "poor", "moderate", "good", "great" };

    private static final int[] rssiThresholds = new int[] { -140, -115, -105, -95, -85, -44 };
    private static final int[] rssiThresholdsAlt = new int[] { -140, -128, -118, -108, -98, -44 };

    public SimSignalView(Context context) {
        super(context);
        init();
    }

    public SimSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimSignalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SimSignalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.paint = new Paint();
        this.path = new Path();
        telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(0x33ffffff);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);

        // The background triangle has its right angle at the bottom-right, so it rises from left
        // to right.
        path.reset();
        path.moveTo(0, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), 0);
        path.close();
        canvas.drawPath(path, paint);

        if (signalLevel > 0) {
            paint.setColor(0xffffffff);
            path.reset();
            path.moveTo(0, getHeight());
            // This uses integer arithmetic on the view size. With width and height 40 and level 2,
            // the white triangle ends at x=20 and peaks at y=20. Level 4 covers the whole
            // background.
            path.lineTo(getWidth() * signalLevel / 4, getHeight());
            path.lineTo(getWidth() * signalLevel / 4, getHeight() * (4-signalLevel) / 4);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public void startMonitoring() {
        // The state is read and the listener attached before the receiver exists, so the view is
        // correct even if no SIM broadcast ever arrives.
        getSimSignalStrength();
        registerSimReceiver();
    }

    public void stopMonitoring() {
        if (simReceiver != null) {
            getContext().unregisterReceiver(simReceiver);
            simReceiver = null;
        }
        if (telephony != null && phoneListener != null) {
            // The listener field is left set. The next getSimSignalStrength detaches it again
            // before replacing it.
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @SuppressLint("NewApi")
    private void onSignalStrength(SignalStrength signalStrength) {
        // Readings are ignored while the SIM state is SIM_STATE_ABSENT (value 1), so the level
        // stays where it was.
        if (telephony.getSimState() == 1) {
            return;
        }

        signalLevel = signalStrength.getLevel();
        invalidate();
    }

    private void getSimSignalStrength() {
        int iNetworkType = telephony.getNetworkType();
        int iSimState = telephony.getSimState();
        // No network type, or no SIM, resets the level to 0. Execution still continues and the
        // listener is registered.
        if (iNetworkType == 0 || iSimState == TelephonyManager.SIM_STATE_ABSENT) {
            signalLevel = 0;
            invalidate();
        }

        boolean isAirplaneModeOn = Settings.System.getInt(
                getContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        //监听一个signallevel的信号
        if (phoneListener != null) {
            // The old listener is detached before a new one is made, so repeated calls from SIM
            // broadcasts do not stack listeners.
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneListener = new SignalStrengthListener(this);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // The view shows only on a single-SIM device with a SIM present and airplane mode off.
        // Otherwise it is removed from layout.
        if (hasSingleSim() && iSimState != TelephonyManager.SIM_STATE_ABSENT
                && !isAirplaneModeOn) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The listener is static and holds the view weakly, so the telephony service holding the
     * listener does not keep the view alive.
     */
    private static class SignalStrengthListener extends PhoneStateListener {
        private WeakReference<SimSignalView> viewRef;

        public SignalStrengthListener(SimSignalView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            SimSignalView view = viewRef.get();
            // Once the view has been collected, signal updates are silently dropped.
            if (view != null) {
                super.onSignalStrengthsChanged(signalStrength);
                view.onSignalStrength(signalStrength);
            }
        }
    }

    private void registerSimReceiver() {
        // Any failure while registering is printed and swallowed, so startMonitoring never throws
        // from here.
        try {
            simReceiver = new SimStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            getContext().registerReceiver(simReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private class SimStateReceiver extends BroadcastReceiver {
        private int simState = 1;//无效简单，先配置状态为无效

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                if (telephony == null) {
                    telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                }
                // Both branches rerun getSimSignalStrength. Only the receiver's own simState field
                // differs between them.
                switch (telephony.getSimState()) {
                    case TelephonyManager.SIM_STATE_READY:
                        simState = 0;
                        getSimSignalStrength();
                        break;
                    default:
                        simState = 1;
                        getSimSignalStrength();
                        break;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private boolean hasSingleSim() {
        if (this.telephony == null) {
            this.telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        }

        try {
            // A phone count other than 1, or any error from the call, hides the view through
            // getSimSignalStrength.
            return telephony.getPhoneCount() == 1;
        } catch (Throwable e) {
            return false;
        }
    }
}
