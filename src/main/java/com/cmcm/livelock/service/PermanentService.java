/*
 * Keeps a long-running, sticky service. On create it registers a receiver, starts CubeManager,
 * schedules a cloud config update 20 seconds later and launches a one-shot watch thread.
 * Screen-off starts or stops LockerService depending on LockerSettings, and a connectivity change
 * triggers a network check. The watch thread waits up to a minute, resets and cleans public data,
 * clears its field and deletes a gcm-only folder. onDestroy unregisters the receiver, wakes the
 * thread early and releases KInfocManager.
 */
package com.cmcm.livelock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.cmcm.kinfoc2.KInfocManager;
import com.cmcm.livelock.binder.BinderContainer;
import com.cmcm.livelock.cache.NetworkConnectMonitor;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.cube.CubeManager;
import com.cmcm.livelock.data.PublicDataReset;
import com.cmcm.livelock.report.ServiceOnlyReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.sysutil.ScreenTimeoutUtil;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfig;

import java.io.File;

public class PermanentService extends Service
{
  private Thread watchThread;
  /**
   * Returned to every bind request.
   */
  private BinderContainer binderContainer = new BinderContainer();
  private BroadcastReceiver screenReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("android.intent.action.SCREEN_OFF".equals(action))
      {
        // The setting is read at each screen-off, so a change takes effect the next time the
        // screen turns off.
        if (LockerSettings.getInstance().isNewLockerEnabled())
        {
          LockerService.startLockerService(context);
        }
        else
        {
          LockerService.stopLockerService(context);
          SystemInfoLogger.writeLog("PermanentService", "ACTION_SCREEN_OFF onReceive stopService");
        }
      }
      else if (!"android.intent.action.AIRPLANE_MODE".equals(action)
          && "android.net.conn.CONNECTIVITY_CHANGE".equals(action))
      {
        NetworkConnectMonitor.getInstance().checkNetwork();
      }
    }
  };

  private void cleanGcmFolder()
  {
    // Path at the root of external storage.
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.cmcm.livelock/";
    if (LockerFileUtils.isDirectoryPath(path))
    {
      File[] files = new File(path).listFiles();
      // remove the folder when it only holds the "gcm" entry
      if ((files != null) && (files.length == 1) && ("gcm".equals(files[0].getName())))
        LockerFileUtils.deleteRecursive(path);
    }
  }

  private void registerScreenReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.SCREEN_OFF");
    filter.addAction("android.intent.action.USER_PRESENT");
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(this.screenReceiver, filter);
  }

  private void startWatchThread()
  {
    // Reports on every call, even when a watch thread is already running.
    ServiceOnlyReport.report();
    // Only one watch thread at a time; run() clears the field at its end, so a later call can
    // start a new one.
    if (this.watchThread == null)
    {
      this.watchThread = new Thread()
      {
        public void run()
        {
          // Here this is the Thread object itself, the same object onDestroy locks and notifies
          // through watchThread; wait releases the lock while waiting.
          synchronized (this)
          {
            try
            {
              // waits one minute, or until onDestroy wakes it up
              wait(60000L);
              // Runs after the timeout or after an early notifyAll from onDestroy; an exception
              // skips both calls, but the code after the block still runs.
              PublicDataReset.reset(PermanentService.this);
              PublicDataReset.cleanup(PermanentService.this);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          PermanentService.this.watchThread = null;
          // Runs on the watch thread after the lock is released, whatever happened inside the
          // lock.
          PermanentService.this.cleanGcmFolder();
        }
      };
      this.watchThread.start();
    }
  }

  public IBinder onBind(Intent intent)
  {
    return this.binderContainer;
  }

  public void onCreate()
  {
    super.onCreate();
    registerScreenReceiver();
    int pid = android.os.Process.myPid();
    SystemInfoLogger.writeLog("PermanentService", "\n \n \n onCreate, OffTime: " + ScreenTimeoutUtil.getScreenOffTimeoutSeconds(this) + ", pid: " + pid);
    CubeManager.getInstance().start(getApplicationContext());
    // Posted on the app's main handler, so it runs after 20000 ms even if this service is
    // destroyed before then.
    App.getInstance().getMainHandler().postDelayed(new Runnable()
    {
      public void run()
      {
        CloudConfig.getInstance().update();
      }
    }
    , 20000L);
    startWatchThread();
  }

  public void onDestroy()
  {
    SystemInfoLogger.writeLog("PermanentService", "onDestroy");
    if (this.screenReceiver != null)
      unregisterReceiver(this.screenReceiver);
    // Copied to a local because run() can set the field to null at the same time.
    Thread thread = this.watchThread;
    if (thread != null)
    {
      // notifyAll needs the thread's monitor; it cuts the one-minute wait short so reset and
      // cleanup run before teardown finishes.
      synchronized (thread)
      {
        try
        {
          thread.notifyAll();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    KInfocManager.release();
    super.onDestroy();
  }

  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
  }

  /**
   * 返回 START_STICKY，service 被系统杀死后会被重启
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Every path returns START_STICKY; a restart after the system kills the service delivers a
    // null intent, which skips this block.
    if (intent != null)
    {
      try
      {
        // Reading extras can throw while the bundle is unparcelled; that is swallowed and still
        // returns START_STICKY.
        if (!intent.hasExtra("check_type"))
          return START_STICKY;
      }
      catch (Exception ex)
      {
        return START_STICKY;
      }
      Bundle bundle = intent.getExtras();
      // check_type 17 only writes a log line.
      if (bundle != null && bundle.getInt("check_type", 0) == 17)
        SystemInfoLogger.writeLog("PermanentService", "onStartCommand -> regGCM");
    }
    return START_STICKY;
  }
}
