package com.cmcm.livelock.cache;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.host.Host;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's state as the background tests set it (the system's part), and waiting for the app's work. */
public final class Phone {

    private Phone() {
    }

    /** The phone is on this network (ConnectivityManager.TYPE_*, mobile subtype) and the system says so. */
    public static void network(Host host, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE
                : ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The battery service's sticky state: level in percent, on a charger or not. */
    public static void battery(Host host, int level, boolean plugged) {
        host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** The user leaves the app's screens with Back (a screen that stays on Back is left as it is). */
    public static void leaveApp(Host host) {
        for (int i = 0; i < 5 && host.top() != null; i++) {
            host.back();
        }
    }

    /** Runs the app until the condition holds (downloads take real time), at most about 10 s. */
    public static void await(Host host, String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            host.run(100);
            Thread.sleep(50);
        }
        assertTrue(what + "; requests: " + Host.SERVER.getRequests(), condition.call());
    }

    /** Time passes on the phone's clock (the app's delayed work runs). */
    public static void later(Host host, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.settle();
    }

    /** Lets the app's background work run for a while (for checking that nothing happens). */
    public static void idle(Host host) throws Exception {
        for (int i = 0; i < 20; i++) {
            host.run(100);
            Thread.sleep(50);
        }
    }

    /** The play list the cover loads. */
    public static List<VideoInfo> playList(Host host) throws Exception {
        final List<VideoInfo> out = new ArrayList<>();
        final boolean[] done = new boolean[1];
        VideoInfoModel.getInstance().loadPlayableVideos(new VideoInfoModel.CollectedVideosCallback() {
            @Override
            public void onSuccess(List<VideoInfo> list) {
                out.addAll(list);
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        await(host, "play list", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return out;
    }

    /** Requests for market video lists of all categories and for video files. */
    public static List<String> videoRequests() {
        List<String> out = new ArrayList<>();
        for (String r : Host.SERVER.getRequests()) {
            if (r.contains("/video/list?") && r.contains("cateid=0&") || r.startsWith("GET files/10")) {
                out.add(r);
            }
        }
        return out;
    }

    public static int count(String prefix) {
        int n = 0;
        for (String s : Host.SERVER.getRequests()) {
            if (s.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
