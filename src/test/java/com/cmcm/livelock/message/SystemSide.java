package com.cmcm.livelock.message;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.message.service.NotificationListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in the message jobs: the device's apps, the notification manager binding the app's
 * listener once the user has granted notification access and telling it of posted and removed
 * notifications, and the user's finger on the app's screens.
 */
class SystemSide {

    final Host host;
    private NotificationListener listener;

    SystemSide(Host host) {
        this.host = host;
    }

    /**
     * The app started from the launcher on a device up for a while with the given apps installed
     * (package and label pairs), in a later run (an earlier run recorded the app's version, so the
     * lock screen is on). The test class needs @LazyApplication(LazyLoad.ON).
     */
    static SystemSide launch(String... apps) throws Exception {
        Host.ranBefore();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        SystemSide system = new SystemSide(new Host());
        for (int i = 0; i < apps.length; i += 2) {
            system.install(apps[i], apps[i + 1]);
        }
        DeviceMedia.install();
        system.host.launch();
        return system;
    }

    /** An app installed on the device, with a launcher activity. */
    private void install(String pkg, String label) throws Exception {
        PackageManager pm = host.app().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.HSVToColor(new float[]{(pkg.hashCode() & 0xff) * 360f / 256, 0.7f, 0.9f}));
        shadowOf(pm).setApplicationIcon(pkg, new BitmapDrawable(host.app().getResources(), icon));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    /**
     * The user grants notification access: the system records it, binds the listener service and
     * connects it.
     */
    void bindListener() {
        Settings.Secure.putString(host.app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(host.app(), NotificationListener.class).flattenToString());
        listener = Robolectric.buildService(NotificationListener.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
        listener.onListenerConnected();
        host.settle();
    }

    /**
     * An app posts a notification; the system puts it among the active ones (in place of the one with
     * the same id) and tells the listener.
     */
    StatusBarNotification post(String pkg, int id, Notification n) {
        List<StatusBarNotification> active = ReflectionHelpers.getField(shadowOf(listener), "activeNotifications");
        for (StatusBarNotification old : listener.getActiveNotifications()) {
            if (old.getPackageName().equals(pkg) && old.getId() == id) {
                active.remove(old);
            }
        }
        String key = shadowOf(listener).addActiveNotification(pkg, id, n);
        StatusBarNotification sbn = active(key);
        listener.onNotificationPosted(sbn, listener.getCurrentRanking());
        return sbn;
    }

    /** The app that posted the notification cancels it: the system drops it and tells the listener. */
    void cancelledByApp(StatusBarNotification sbn) {
        List<StatusBarNotification> active = ReflectionHelpers.getField(shadowOf(listener), "activeNotifications");
        active.remove(sbn);
        removed(sbn);
    }

    /** The notification is gone: the listener is told. */
    void removed(StatusBarNotification sbn) {
        listener.onNotificationRemoved(sbn, listener.getCurrentRanking());
    }

    /** The active notification with this key, or null. */
    StatusBarNotification active(String key) {
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                return sbn;
            }
        }
        return null;
    }

    Notification message(String title, String text) {
        return new Notification.Builder(host.app()).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis()).build();
    }

    /** A message with the expanded (big text) view that chat apps post. */
    Notification bigText(String title, String text) {
        return new Notification.Builder(host.app()).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis())
                .setStyle(new Notification.BigTextStyle().bigText(text)).build();
    }

    /**
     * Lets the app's message thread and main looper run until the condition holds (at most 20 s of the
     * app's clock).
     */
    boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.run(100);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The shown rows of the cover's message list, each as "title|text|count" (count empty when hidden). */
    List<String> rows() {
        List<String> out = new ArrayList<>();
        ViewGroup list = host.view(R.id.kk);
        if (list == null || !list.isShown()) {
            return out;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!row.isShown()) {
                continue;
            }
            TextView count = row.findViewById(R.id.lj);
            out.add(text(row, R.id.lh) + "|" + text(row, R.id.ll) + "|" + (count.isShown() ? count.getText() : ""));
        }
        return out;
    }

    private static String text(View row, int id) {
        TextView v = row.findViewById(id);
        return v.isShown() ? String.valueOf(v.getText()) : "";
    }

    /** The user taps the view that shows the text on the top window. */
    void tap(String text) {
        View view = find(host.top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + host.texts());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = host.top().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user's finger drags the row at the index to the left across the message list, in the small
     * steps a touch screen reports.
     */
    void swipeLeft(int index) {
        ViewGroup list = host.view(R.id.kk);
        View row = list.getChildAt(index);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + row.getWidth() / 2f;
        View window = host.top().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = row.getWidth() * 7 / 10 / 8;
        for (int i = 1; i <= steps; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 8, MotionEvent.ACTION_MOVE, x - 8 * i, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 8 + 8, MotionEvent.ACTION_UP, x - 8 * steps, y, 0));
        host.run(1000);
    }
}
