package com.cmcm.livelock.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android inside Robolectric: it starts the activities and services the app asks for
 * (as the activity manager would), hands results back to the activity that asked for them, keeps the
 * activity stack, runs the main looper, and draws the screen. It adds no logic of the app's own.
 */
public class Host {

    public static final StandInServer SERVER;

    static {
        try {
            SERVER = new StandInServer().start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for activities outside the app (system settings, browser, share targets). */
    public final List<Intent> external = new ArrayList<>();
    private int startId;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does: the MAIN/LAUNCHER activity in a new task. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        start(intent, null, -1);
        settle();
        return top();
    }

    /** Starts an activity of the app from outside (a notification, another app, the system). */
    public Activity startActivity(Intent intent) {
        start(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The user presses Back. */
    public void back() {
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
            settle();
        }
    }

    /** Runs the main looper for about the given time of the app's clock, letting background work finish. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step(50);
        }
        settle();
    }

    /** Runs until nothing more is asked of the host (a few seconds at most). */
    public void settle() {
        for (int i = 0; i < 40; i++) {
            if (!step(10)) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    return;
                }
                if (!step(10)) {
                    return;
                }
            }
        }
    }

    private boolean step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean busy = false;
        ShadowApplication shadowApp = shadowOf(app());
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
            busy = true;
        }
        while ((service = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(service.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
            busy = true;
        }
        ShadowActivity.IntentForResult forResult;
        Intent started;
        for (Entry e : new ArrayList<>(stack)) {
            ShadowActivity shadow = shadowOf(e.controller.get());
            while ((forResult = shadow.getNextStartedActivityForResult()) != null) {
                start(forResult.intent, e, forResult.requestCode);
                busy = true;
            }
        }
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            start(started, null, -1);
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller.get().isFinishing()) {
                finish(e);
                busy = true;
            }
        }
        return busy;
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        ActivityInfo target = resolve(intent);
        if (target == null) {
            external.add(intent);
            if (caller != null && requestCode >= 0) {
                shadowOf(caller.controller.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        for (int i = 0; i < stack.size(); i++) {
            Entry e = stack.get(i);
            boolean single = target.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || target.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (single && e.controller.get().getClass().getName().equals(target.name)) {
                while (stack.size() > i + 1) {
                    Entry above = stack.remove(stack.size() - 1);
                    above.controller.pause().stop().destroy();
                }
                e.controller.newIntent(intent);
                if (!e.controller.get().isFinishing()) {
                    e.controller.restart().resume();
                }
                return;
            }
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.name);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(new Entry(c, caller, requestCode));
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.isFinishing()) {
            for (Entry e : stack) {
                if (e.controller.get() == below) {
                    e.controller.stop();
                }
            }
        }
    }

    private void finish(Entry e) {
        boolean wasTop = top() == e.controller.get();
        e.controller.pause().stop().destroy();
        stack.remove(e);
        if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller)) {
            ShadowActivity shadow = shadowOf(e.controller.get());
            shadowOf(e.caller.controller.get()).receiveResult(e.controller.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    private ActivityInfo resolve(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            return cn.getPackageName().equals(app().getPackageName()) ? activityInfo(cn) : null;
        }
        List<ResolveInfo> infos = app().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo ri : infos) {
            if (ri.activityInfo.packageName.equals(app().getPackageName())) {
                return ri.activityInfo;
            }
        }
        return null;
    }

    private ActivityInfo activityInfo(ComponentName cn) {
        try {
            return app().getPackageManager().getActivityInfo(cn, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts (or sends another start command to) a service of the app, as startService does. */
    public Service startService(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            List<ResolveInfo> infos = app().getPackageManager().queryIntentServices(intent, 0);
            if (infos.isEmpty()) {
                return null;
            }
            name = infos.get(0).serviceInfo.name;
        }
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                c = Robolectric.buildService(cls, intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return c.get();
    }

    /** The running service of the class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** Draws the top activity's window into a PNG file. */
    public void shot(File png) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts shown on the top activity's window, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Finds a shown view of the top activity by id. */
    public <T extends View> T view(int id) {
        return top().getWindow().getDecorView().findViewById(id);
    }
}
