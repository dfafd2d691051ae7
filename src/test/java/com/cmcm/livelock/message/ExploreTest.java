package com.cmcm.livelock.message;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.message.service.NotificationListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ExploreTest {
    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    static void install(String pkg, String label) {
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.name = label;
        shadowOf(pm).installPackage(pi);
        android.content.ComponentName cn = new android.content.ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(cn);
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        try { shadowOf(pm).addIntentFilterForActivity(cn, f); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void drawer() throws Exception {
        Host host = new Host();
        install("com.tencent.mm", "WeChat");
        install("org.telegram.messenger", "Telegram");
        install("com.whatsapp", "WhatsApp");
        install("com.google.android.gm", "Gmail");
        install("com.android.calculator2", "Calculator");
        install("com.google.android.apps.maps", "Maps");
        host.launch();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        host.startActivity(new Intent(host.app(), com.cmcm.livelock.settings.ui.activity.SettingsActivity.class));
        host.run(2000);
        System.out.println("SETTINGS " + host.top() + " texts " + host.texts());
        for (android.view.View v : host.top().getWindow().getDecorView().getTouchables()) System.out.println("TOUCH " + v);
        host.shot(new File("/tmp/i5-settings.png"));
        new com.cmcm.livelock.binder.ServiceConnector(null).bind(host.app());
        host.run(500);
        host.startActivity(new Intent(host.app(), com.cmcm.livelock.settings.ui.activity.AppDrawerControllerActivity.class));
        host.run(2000);
        System.out.println("DRAWER " + host.top() + " texts " + host.texts());
        host.shot(new File("/tmp/i5-drawer.png"));
    }

    @Test
    public void explore() throws Exception {
        Host host = new Host();
        host.launch();
        System.out.println("TOP1 " + host.top());
        System.out.println("ENABLED " + com.cmcm.livelock.config.LockerSettings.getInstance().isNewLockerEnabled());
        com.cmcm.livelock.security.ProcessInitializer.init();
        System.out.println("ENABLED " + com.cmcm.livelock.config.LockerSettings.getInstance().isNewLockerEnabled());
        host.startService(new Intent(host.app(), com.cmcm.livelock.ui.cover.LockerService.class));
        host.settle();
        System.out.println("LOCKER " + host.service(com.cmcm.livelock.ui.cover.LockerService.class));
        shadowOf((android.os.PowerManager) host.app().getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
        host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.run(2000);
        System.out.println("TOP2 " + host.top() + " texts " + host.texts());
        ServiceController<NotificationListener> c = Robolectric.buildService(NotificationListener.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind();
        c.get().onListenerConnected();
        host.run(1000);
        Notification n = new Notification.Builder(host.app()).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Ann").setContentText("hello there")
                .setStyle(new Notification.BigTextStyle().bigText("hello there")).build();
        String key = shadowOf(c.get()).addActiveNotification("org.telegram.messenger", 7, n);
        StatusBarNotification sbn = c.get().getActiveNotifications()[0];
        System.out.println("KEY " + key + " " + sbn);
        c.get().onNotificationPosted(sbn);
        host.run(2000);
        System.out.println("TOP3 " + host.top() + " texts " + host.texts());
        c.get().onNotificationPosted(sbn);
        host.run(2000);
        System.out.println("TOP4 " + host.top() + " texts " + host.texts() + " count " + MessageManager2.getInstance().getCount());
        shadowOf((android.os.PowerManager) host.app().getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(true);
        host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run(2000);
        System.out.println("TOP5 " + host.top() + " texts " + host.texts() + " count " + MessageManager2.getInstance().getCount());
        android.view.View la = host.view(com.cmcm.livelock.R.id.la);
        android.view.ViewGroup kk = host.view(com.cmcm.livelock.R.id.kk);
        System.out.println("VIEWS la=" + (la == null ? null : la.getVisibility() + " shown " + la.isShown() + " " + la.getWidth() + "x" + la.getHeight()) + " kk=" + (kk == null ? null : kk.getVisibility() + " children " + kk.getChildCount() + " " + kk.getWidth() + "x" + kk.getHeight()));
        host.shot(new File("/tmp/i5-explore.png"));
        Thread.sleep(1500);
        java.nio.file.Files.walk(new File(com.cmcm.livelock.security.AppVersion.getBasePath(), "logs").toPath()).filter(java.nio.file.Files::isRegularFile).forEach(f -> {
            try {
                for (String l : java.nio.file.Files.readAllLines(f)) System.out.println("LOG " + f.getFileName() + " " + l);
            } catch (Exception e) { e.printStackTrace(); }
        });
    }
}
