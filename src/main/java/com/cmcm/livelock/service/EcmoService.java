/*
 * Raises the calling service to foreground with a minimal notification. When created, the service
 * does this for itself and immediately asks to stop, and onDestroy removes the notification. The
 * notification is built by reflection on Notification.Builder with minimum priority and
 * auto-cancel. Any reflective failure returns null, and then no foreground call is made.
 * startForegroundNotice is static, so other services can pass themselves in.
 */
package com.cmcm.livelock.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cmcm.livelock.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class EcmoService extends Service
{
  public static void startForegroundNotice(Service service)
  {
    try
    {
      // The icon is checked first; getDrawable throws for a missing resource, and the empty catch
      // below swallows that.
      if ((service != null) && (service.getResources().getDrawable(R.drawable.il) != null))
      {
        Notification notification = createForegroundNotification(service, R.drawable.il);
        if (notification != null)
          service.startForeground(1220, notification);
      }
    }
    catch (Exception e)
    {
    }
  }

  public static Notification createForegroundNotification(Context context, int iconResId)
  {
    try
    {
      // Builder members are reached by name at run time; any that cannot be found throw into the
      // catch, which returns null.
      Class<?> builderClass = Class.forName("android.app.Notification$Builder");
      Constructor<?> constructor = builderClass.getDeclaredConstructor(new Class[] { Context.class });
      constructor.setAccessible(true);
      Object builder = constructor.newInstance(new Object[] { context });
      Method setSmallIcon = builderClass.getDeclaredMethod("setSmallIcon", new Class[] { Integer.TYPE });
      builderClass.getDeclaredMethod("setTicker", new Class[] { CharSequence.class });
      Method setAutoCancel = builderClass.getDeclaredMethod("setAutoCancel", new Class[] { Boolean.TYPE });
      Method getNotification = builderClass.getDeclaredMethod("getNotification", new Class[0]);
      Method setPriority = builderClass.getDeclaredMethod("setPriority", new Class[] { Integer.TYPE });
      Method setWhen = builderClass.getDeclaredMethod("setWhen", new Class[] { Long.TYPE });
      setSmallIcon.invoke(builder, new Object[] { Integer.valueOf(iconResId) });
      setAutoCancel.invoke(builder, new Object[] { Boolean.valueOf(true) });
      // -2 is Notification.PRIORITY_MIN.
      setPriority.invoke(builder, new Object[] { Integer.valueOf(-2) });
      // Method.invoke widens the boxed int 0 to the long parameter of setWhen.
      setWhen.invoke(builder, new Object[] { Integer.valueOf(0) });
      Notification notification = (Notification)getNotification.invoke(builder, new Object[0]);
      // Replaces all flags with 16, FLAG_AUTO_CANCEL alone.
      notification.flags = 16;
      return notification;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onCreate()
  {
    super.onCreate();
    startForegroundNotice(this);
    // Stops right after going foreground; onDestroy then calls stopForeground(true), which drops
    // the notification.
    stopSelf();
  }

  public void onDestroy()
  {
    super.onDestroy();
    stopForeground(true);
  }
}
