/*
 * Schedules flushes and uploads for an UploadListener. register listens for connectivity changes,
 * for its own upload action and for an optional extra action. It also sets a repeating alarm that
 * broadcasts the upload action 20 seconds after registering and then every 4 hours. Connectivity
 * and upload broadcasts post a flush to the main thread; the extra action instead asks the
 * PayloadProvider for text and hands it to listener.upload. unregister removes the receiver and
 * cancels the alarm.
 */
package com.cmcm.kinfoc2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class Uploader extends BroadcastReceiver {

    public interface PayloadProvider {
        String getPayload();
    }

    private final Handler handler;
    private final Context context;
    private final UploadListener listener;

    private final String uploadAction;
    private String extraAction;
    private PayloadProvider payloadProvider;

    private PendingIntent alarmIntent;

    public Uploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;

        handler = new Handler(Looper.getMainLooper());
        // Prefixing the package name makes the upload action specific to this app.
        uploadAction = context.getPackageName() + ".kinfc2_upload";
    }

    public void register(String extra, PayloadProvider provider) {
        this.extraAction = extra;
        this.payloadProvider = provider;

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(uploadAction);
            if (extraAction != null) {
                filter.addAction(extraAction);
            }
            context.registerReceiver(this, filter);

            Intent intent = new Intent(uploadAction);
            // With the same action and request code, FLAG_UPDATE_CURRENT reuses one PendingIntent,
            // so cancel followed by setRepeating replaces any earlier alarm rather than adding a
            // second.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            // RTC alarms do not wake the device; the broadcast arrives when it is next awake.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + INITIAL_DELAY_MS,
                    REPEAT_INTERVAL_MS, alarmIntent);
        } catch (Throwable tr) {
            Log.e("Uploader", "register failed!", tr);
        }
    }

    /**
     * If the receiver was never registered, unregisterReceiver throws and the alarm cancel is
     * skipped; the error is only logged.
     */
    public void unregister() {
        try {
            context.unregisterReceiver(this);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
        } catch (Throwable tr) {
            Log.e("Uploader", "unregister failed!", tr);
        }
    }

    private static final long INITIAL_DELAY_MS = TimeUnit.SECONDS.toMillis(20);
    private static final long REPEAT_INTERVAL_MS = TimeUnit.HOURS.toMillis(4);

    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            UploadListener listener = Uploader.this.listener;
            if (listener != null)
                listener.flush();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
        if (action == null) return;

        boolean connectivity = ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
        if (connectivity || uploadAction.equals(action)) {
            // Removing before posting keeps at most one flush pending: each connectivity change
            // restarts a 20 s wait, while the upload action replaces any pending wait with an
            // immediate flush.
            handler.removeCallbacks(uploadRunnable);
            handler.postDelayed(uploadRunnable, connectivity ? INITIAL_DELAY_MS : 0);
        } else if (action.equals(extraAction)) {
            PayloadProvider provider = payloadProvider;
            if (provider != null) {
                String text = provider.getPayload();
                if (text != null) {
                    listener.upload(text);
                }
            }
        }
    }
}
