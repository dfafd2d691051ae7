package com.cmcm.livelock.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    /** Every activity of the app that was created, in order. */
    public final List<Activity> created = new ArrayList<>();
    /**
     * While true, an outside page started for a result stays in front (the user is on it) and its result
     * comes only with backFromOutside(); otherwise it comes at once, as if the user left the page at once.
     */
    public boolean outsideStays;
    private final List<Entry> outsideCallers = new ArrayList<>();
    private final List<Intent> outsideIntents = new ArrayList<>();
    private int startId;
    /** The activity that was on top when the screen went off. */
    private Entry asleep;
    /** The activity whose window has the input focus, as the window manager gives it. */
    private Activity focused;

    /**
     * The device's settings that Android's settings provider fills on first boot (the app reads them), and a
     * display that draws its frames as the clock runs (so an endless animation does not hold the looper).
     */
    public Host() {
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        ShadowChoreographer.setPaused(true);
        // The system's network infos carry their type names ("WIFI", "MOBILE"); Robolectric's leave them null.
        for (NetworkInfo info : ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /**
     * A start of the app in a new process after an earlier run: writes what that run leaves in the app's
     * preferences (the version code security/ProcessInitializer records on each start) before the App is
     * created. The test class needs @LazyApplication(LazyLoad.ON); call this before anything touches the App.
     */
    public static void ranBefore() throws IOException {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
        Matcher code = Pattern.compile("android:versionCode=\"(\\d+)\"").matcher(manifest);
        code.find();
        File prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.cmcm.livelock-dataDir").resolve("shared_prefs").toFile();
        prefs.mkdirs();
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <int name=\"AppVerCode_current\" value=\"" + code.group(1) + "\" />\n</map>\n";
        Files.write(new File(prefs, "com.cmcm.livelock_preferences.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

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

    /** The user leaves the outside pages with Back: the activities that started them get RESULT_CANCELED. */
    public void backFromOutside() {
        for (int i = 0; i < outsideCallers.size(); i++) {
            if (stack.contains(outsideCallers.get(i))) {
                shadowOf(outsideCallers.get(i).controller.get()).receiveResult(outsideIntents.get(i), Activity.RESULT_CANCELED, null);
            }
        }
        outsideCallers.clear();
        outsideIntents.clear();
        settle();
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

    /**
     * The user turns the screen off: the device is no longer interactive, the top activity is paused and
     * stopped as the device goes to sleep, and the system broadcasts ACTION_SCREEN_OFF.
     */
    public void screenOff() {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        asleep = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (asleep != null && !asleep.controller.get().isFinishing()) {
            asleep.controller.pause().stop();
        }
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
    }

    /**
     * The user turns the screen on: the device is interactive, the activity that went to sleep on top is
     * resumed, and the system broadcasts ACTION_SCREEN_ON.
     */
    public void screenOn() {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        if (asleep != null && top() == asleep.controller.get() && !asleep.controller.get().isFinishing()) {
            asleep.controller.restart().resume();
        }
        asleep = null;
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
    }

    /**
     * The system sends a broadcast: the receivers the app has registered get it, and so does each receiver
     * its manifest declares for it (a new instance for the delivery, on the main thread).
     */
    public void broadcast(final Intent intent) {
        app().sendBroadcast(intent);
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (!info.activityInfo.packageName.equals(app().getPackageName())) {
                continue;
            }
            try {
                final BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(app(), intent);
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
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
        // Robolectric logs each start once in an app-wide list and once, with its request code, in an
        // app-wide for-result list, both read last first: take each start once, in the order made; a
        // result goes to the activity on top when it asked.
        List<Intent> starts = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            forResult = stack.isEmpty() ? null : shadowOf(stack.get(0).controller.get()).getNextStartedActivityForResult();
            starts.add(0, started);
            codes.add(0, forResult == null ? -1 : forResult.requestCode);
        }
        Entry asking = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int i = 0; i < starts.size(); i++) {
            start(starts.get(i), codes.get(i) >= 0 ? asking : null, codes.get(i));
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller.get().isFinishing()) {
                finish(e);
                busy = true;
            }
        }
        return updateFocus() || busy;
    }

    /**
     * The window manager's part: the top activity's window has the focus while no dialog is shown over it;
     * a window that gains or loses the focus is told so (onWindowFocusChanged).
     */
    private boolean updateFocus() {
        Entry want = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (want != null && want.controller.get().isFinishing()) {
            want = null;
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // a dialog of an activity below stays hidden under the top one
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (want != null && d.isShowing() && (!(owner instanceof Activity) || owner == want.controller.get())) {
                want = null;
            }
        }
        Activity target = want == null ? null : want.controller.get();
        if (target == focused) {
            return false;
        }
        if (target != null && !target.getWindow().getDecorView().isAttachedToWindow()) {
            return true; // the window takes the focus once its first frame has laid it out
        }
        for (Entry e : stack) {
            // a window that is no longer shown (its activity stopped) has lost the focus already
            if (e.controller.get() == focused && focused.getWindow().getDecorView().isAttachedToWindow()) {
                e.controller.windowFocusChanged(false);
            }
        }
        focused = target;
        if (want != null) {
            want.controller.windowFocusChanged(true);
        }
        return true;
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        ActivityInfo target = resolve(intent);
        if (target == null) {
            external.add(intent);
            if (caller != null && requestCode >= 0 && outsideStays) {
                outsideCallers.add(caller);
                outsideIntents.add(intent);
            } else if (caller != null && requestCode >= 0) {
                shadowOf(caller.controller.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        for (int i = 0; i < stack.size(); i++) {
            Entry e = stack.get(i);
            boolean single = target.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || target.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (single && e.controller.get().getClass().getName().equals(target.name)) {
                List<Entry> cleared = new ArrayList<>();
                while (stack.size() > i + 1) {
                    Entry above = stack.remove(stack.size() - 1);
                    above.controller.pause().stop().destroy();
                    cleared.add(above);
                }
                e.controller.newIntent(intent);
                // a cleared activity that was started for a result answers its caller with RESULT_CANCELED
                for (Entry above : cleared) {
                    if (above.caller != null && above.requestCode >= 0 && stack.contains(above.caller)) {
                        shadowOf(above.caller.controller.get()).receiveResult(above.controller.getIntent(), Activity.RESULT_CANCELED, null);
                    }
                }
                if (!e.controller.get().isFinishing()) {
                    e.controller.restart().resume();
                }
                return;
            }
        }
        Activity below = top();
        if (asleep != null && asleep.controller.get() == below) {
            // stopped already, as the device went to sleep
            below = null;
        }
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.name);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(new Entry(c, caller, requestCode));
            created.add(c.get());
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

    /**
     * Ends the run: the activities are destroyed from the top and the services stopped, as when the app
     * is closed, so that what they hold in static fields (the shown cover, a running service) does not
     * reach the next test, which runs in the same JVM.
     */
    public void close() {
        boolean top = true;
        while (!stack.isEmpty()) {
            Entry e = stack.remove(stack.size() - 1);
            if (top && e != asleep) {
                e.controller.pause().stop();
            }
            e.controller.destroy();
            top = false;
        }
        asleep = null;
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
    }

    /** The running service of the class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /**
     * Lets the display draw the top window for about the given time, one frame every 16 ms: animations that
     * move on while drawn (a drawer sliding open, a scroller settling) reach their end.
     */
    public void frames(long millis) {
        Bitmap bitmap = null;
        for (long t = 0; t < millis; t += 16) {
            View root = top().getWindow().getDecorView();
            if (bitmap == null || bitmap.getWidth() != root.getWidth() || bitmap.getHeight() != root.getHeight()) {
                bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(bitmap));
            step(16);
        }
        settle();
    }

    /** Draws the top activity's window into a PNG file. */
    public void shot(File png) throws IOException {
        shot(top().getWindow().getDecorView(), png);
    }

    /**
     * Draws a window's root view into a PNG file. TextureViews are left out: drawn in software, their
     * hardware layer clears what lies under them, and the host has no frames for them anyway.
     */
    public static void shot(View root, File png) throws IOException {
        List<TextureView> textures = new ArrayList<>();
        collectTextures(root, textures);
        for (TextureView texture : textures) {
            texture.setVisibility(View.INVISIBLE);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        for (TextureView texture : textures) {
            texture.setVisibility(View.VISIBLE);
        }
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

    /**
     * The display's part for TextureViews, which Robolectric does not draw: each shown TextureView of
     * the top activity gets its SurfaceTexture (as its first hardware draw gives it) and, once it has
     * one, a new frame from its producer.
     */
    public void textures() {
        List<TextureView> views = new ArrayList<>();
        collectTextures(top().getWindow().getDecorView(), views);
        for (TextureView view : views) {
            try {
                Field field = TextureView.class.getDeclaredField("mSurface");
                field.setAccessible(true);
                SurfaceTexture texture = (SurfaceTexture) field.get(view);
                TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
                if (texture == null) {
                    texture = new SurfaceTexture(false);
                    texture.setDefaultBufferSize(view.getWidth(), view.getHeight());
                    field.set(view, texture);
                    if (listener != null) {
                        listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                    }
                } else if (listener != null) {
                    listener.onSurfaceTextureUpdated(texture);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    private static void collectTextures(View v, List<TextureView> out) {
        if (v instanceof TextureView && v.isShown() && v.getWidth() > 0) {
            out.add((TextureView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTextures(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The user answers the top activity's last permission request: the system records the answer and
     * hands it to the activity (onRequestPermissionsResult).
     */
    public void answerPermissions(boolean grant) {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Finds a shown view of the top activity by id. */
    public <T extends View> T view(int id) {
        return top().getWindow().getDecorView().findViewById(id);
    }
}
