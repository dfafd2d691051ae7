package com.cmcm.livelock.ui.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.SystemInfoLogger;

/**
 * Receives phone-state changes and keeps the last call state. LockerService also calls onReceive
 * directly from its PhoneStateListener, with a null context.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private StateListener listener;

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * The state as TelephonyManager reports it now (CALL_STATE_IDLE, _RINGING or _OFFHOOK). The
     * last known state is returned when the query fails.
     */
    public int getCallState2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) (context != null ? context : App.getInstance())
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                callState = tm.getCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callState = TelephonyManager.CALL_STATE_IDLE;
        }
        SystemInfoLogger.writeLog("phone_call_tag", "PhoneStateReceiver state: " + state);
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    public interface StateListener {
        void onStateChanged();
    }
}
