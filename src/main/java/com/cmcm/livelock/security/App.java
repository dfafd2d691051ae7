/*
 * Stores itself in a static field at construction, so getInstance and getAppContext work from any
 * class. onCreate installs LeakCanary and, outside its analyzer process, runs setup that depends
 * on which process this is, as reported by NetworkUtil. Part of the setup runs on the main thread
 * in initialize2 and initServices. The rest runs in runBackgroundInit on a new thread, which may
 * post a delayed locker-service start back to the main handler. The class also caches screen size,
 * offers a preference-based locale, and flags system language changes in the main process.
 */
package com.cmcm.livelock.security;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.android.volley.VolleyLog;
import com.c.a.l;
import com.cmcm.kinfoc2.KInfocManager;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.cube.CubeManager;
import com.cmcm.livelock.data.PublicDataReset;
import com.cmcm.livelock.device.AppLogConfig;
import com.cmcm.livelock.log.LogFacade;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.ChannelInfo;
import com.cmcm.livelock.helper.RomChecker;
import com.cmcm.livelock.message.cloudrule.MsgRuleCacher;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.settings.LocaleInfo;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.ProcessNameUtils;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.image.DefaultImageHelper;
import com.facebook.FacebookSdk;
import com.squareup.leakcanary.LeakCanary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class App extends MultiDexApplication {

    /**
     * Set in the constructor, before onCreate. getAppContext dereferences it with no null check.
     */
    private static App instance;

    private int screenHeightPx;
    private int screenWidthPx;
    /**
     * Holds the current process name, set in initialize2.
     */
    private String channel = "";
    private Handler mainHandler = null;
    /**
     * Wall-clock time when initialize2 began. It stays 0 in the leak analyzer process.
     */
    private long startTime = 0;
    private final ArrayList<Activity> activities = new ArrayList();

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return  instance.getApplicationContext();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Context baseApplication = this;
        // initialize2 runs only outside the leak analyzer process, after LeakCanary is installed.
        boolean isInit = LeakCanary.isInAnalyzerProcess(baseApplication);
        if (!isInit) {
            LeakCanary.install(this);
            initialize2();
        }
    }

    private void initialize2() {
        this.startTime = System.currentTimeMillis();
        // StrictMode, which kills the process on a violation, is enabled only when this marker
        // file exists.
        if (StorageCheckUtil.fileExists("/sdcard/_test_file_strict_mode.txt")) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().penaltyDeath().build());
        }

        ViewConfiguration.get(this);

        String channelName = ChannelInfo.getChannelString();
        if (!TextUtils.isEmpty(channelName)) {
            l.a(channelName);
        }
        l.a(500);
        l.a("brand", Build.BRAND);
        l.a("board", Build.BOARD);
        l.a("model", Build.MODEL);
        l.a("manufacturer", Build.MANUFACTURER);
        Locale locale = Locale.getDefault();
        if (locale != null) {
            l.a("country", locale.getCountry());
            l.a("language", locale.getLanguage());
        }
        l.a(this, "YOUR_APP_KEY");

        // The name is handed to NetworkUtil before any isMainProcess, isCoverProcess or
        // isCrashProcess call in this class.
        this.channel = ProcessNameUtils.getCurrentProcessName(this);

        NetworkUtil.setProcessName(this.channel);

        KInfocManager.init(this, NetworkUtil.isMainProcess(), false);

        VolleyLog.DEBUG = false;

        // The main process starts the permanent service and the cover process loads the default
        // video. Other processes do neither.
        if (NetworkUtil.isMainProcess()) {
            ActivityLauncher.startPermanentService(this, 1);
        } else if (NetworkUtil.isCoverProcess()) {
            VideoInfoModel.getInstance().initDefaultVideo();
        }

        // Every process except the crash process runs initServices.
        if (!NetworkUtil.isCrashProcess()) {
            initServices();
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Read once here. The getters return 0 before this runs and in the analyzer process.
        this.screenHeightPx = DisplayUtil.getScreenHeightPx();
        this.screenWidthPx = DisplayUtil.getScreenWidthPx();
        LogUtil.info(App.class.getSimpleName(), "heightPx : " + this.screenHeightPx + " widthPx : " + this.screenWidthPx);

        // If resources or the configuration are missing, currentLocale stays null and
        // onConfigurationChanged never reacts to a locale change.
        if (this.getResources()!= null && this.getResources().getConfiguration() != null) {
            this.currentLocale = this.getResources().getConfiguration().locale;
        }
    }

    private void initServices() {
        if (NetworkUtil.isMainProcess()) {
            // Main process only. Install time and day of month (Calendar field 5) are written
            // once, while the stored install time is still 0.
            ProcessInitializer.init();
            PrefsStore.getInstance(this.getApplicationContext()).saveFirstStartTime();
            if (PrefsStore.getInstance(this.getBaseContext()).getFirstInstallTime() == 0L) {
                PrefsStore.getInstance(this.getBaseContext()).setFirstInstallTime(System.currentTimeMillis());
                PrefsStore.getInstance(this.getBaseContext()).setFirstInstallDay(Calendar.getInstance().get(5));
            }
        }

        // runBackgroundInit runs on its own thread, so cloud config and the Facebook SDK setup
        // below continue on the main thread without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runBackgroundInit();
            }
        }).start();

        CubeManager.initCloudConfig(this, NetworkUtil.isMainProcess());

        FacebookSdk.sdkInitialize(this.getApplicationContext());
    }

    private void initModules() {
        try {
            // Both exceptions and errors are caught so the rest of the background setup still
            // runs.
            LogFacade.init(AppLogConfig.getInstance());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public int getScreenHeight() {
        return screenHeightPx;
    }

    public int getScreenWidth() {
        return screenWidthPx;
    }

    private void runBackgroundInit() {

        initModules();
        PublicDataReset.reset(this);
        MonitorManager.getInstance().initialize(this);
        StartupManager.getInstance().start();

        // shortly after boot, bring up the locker service
        if ((NetworkUtil.isMainProcess())
                && (SystemClock.uptimeMillis() < 60000L)) {
            // Posted with a delay of 10000 ms when RomChecker.needsBootDelay is true, otherwise 1
            // ms. The setting is checked again when the runnable runs.
            getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (LockerSettings.getInstance().isNewLockerEnabled()) {
                        LockerService.startLockerServiceForce(App.this.getApplicationContext());
                    }
                }
            }, RomChecker.needsBootDelay() ? 10000L : 1);
            // The boot tag is recorded now, before the posted start has run.
            PrefsStore.getInstance(this.getApplicationContext()).setLockerBootStartTag(System.currentTimeMillis());
        }
        if (NetworkUtil.isMainProcess()) {
            DefaultImageHelper.ensureDefaultImage(null);
        }

        // Runs in every process that reaches background setup.
        PlayListManager.getInstance().initAutoSwitch();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SystemInfoLogger.writeLog("Application", "onTerminate");

        MonitorManager.getInstance().uninitialize();
        if (NetworkUtil.isCoverProcess()) {
            MsgRuleCacher.getInstance().reset();
        }
    }

    /**
     * Created lazily. The method is synchronized because runBackgroundInit calls it from the
     * background thread.
     */
    public synchronized Handler getMainHandler() {
        if (this.mainHandler == null) {
            Looper mainLooper = getMainLooper();
            this.mainHandler = new Handler(mainLooper);
        }
        return this.mainHandler;
    }

    public long getStartTime() {
        return this.startTime;
    }

    private Locale cachedLocale = null;
    /**
     * Reads the stored locale settings on every call. The cached Locale is rebuilt only when the
     * language differs, ignoring case. Stored en-GB after a cached en-US still returns en-US.
     */
    public Locale getLocale() {
        LocaleInfo info = PrefsStore.getInstance(this.getApplicationContext()).createLocaleSettings(this.getApplicationContext());
        if (cachedLocale == null || !cachedLocale.getLanguage().equalsIgnoreCase(info.getLanguage())) {
            cachedLocale = new Locale(info.getLanguage(), info.getCountry());
        }
        return cachedLocale;

    }

    private Locale currentLocale = null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemInfoLogger.writeLog("App", "onConfigurationChanged");
        // Acts only on a real change from a known previous locale. It is ignored while
        // currentLocale is null.
        if (currentLocale != null && newConfig.locale != null
            && !currentLocale.equals(newConfig.locale)) {
            currentLocale = newConfig.locale;
            applyLocaleChange();


        }

    }

    private void applyLocaleChange() {
        // Only the main process sets the language-changed flag.
        if (NetworkUtil.isMainProcess()) {
            LockerSettings.getInstance().setSystemLanguageChanged(true);
        }
    }
}
