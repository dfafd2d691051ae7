/*
 * Reports connectivity through ConnectivityManager. isNetworkConnected checks the mobile network
 * and then wifi, and treats CONNECTED or CONNECTING as connected. isWifiConnected does the same
 * for wifi alone. isWifiActive asks for the active network and needs it to be fully connected and
 * of type 1.
 */
package com.cmcm.livelock.security.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
  public static boolean isNetworkConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null)
      return false;
    // type 0: mobile network
    try
    {
      NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
      if (mobileInfo != null)
      {
        NetworkInfo.State mobileState = mobileInfo.getState();
        // CONNECTING counts too, so a network that is still coming up already returns true.
        if ((mobileState == NetworkInfo.State.CONNECTED) || (mobileState == NetworkInfo.State.CONNECTING))
          return true;
      }
    }
    catch (Exception e)
    {
    }
    // type 1: wifi
    try
    {
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
      if (wifiInfo != null)
      {
        NetworkInfo.State wifiState = wifiInfo.getState();
        if ((wifiState == NetworkInfo.State.CONNECTED) || (wifiState == NetworkInfo.State.CONNECTING))
          return true;
      }
    }
    catch (Exception e)
    {
    }
    return false;
  }

  public static boolean isWifiActive(Context context)
  {
    boolean active = false;
    NetworkInfo networkInfo = getActiveNetworkInfo(context);
    // isConnected excludes CONNECTING, so this method can return false where isWifiConnected
    // returns true.
    if ((networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.getType() == 1))
      active = true;
    return active;
   }
  
  public static boolean isWifiConnected(Context context)
  {
    boolean connected;
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null)
    {
      connected = false;
    }
    else
    {
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
      if (wifiInfo == null)
      {
        connected = false;
      }
      else
      {
        NetworkInfo.State state = wifiInfo.getState();
        // Same acceptance rule as isNetworkConnected; a missing manager or wifi info gives false.
        connected = (state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING);
      }
    }
    return connected;
  }

  private static NetworkInfo getActiveNetworkInfo(Context context)
  {
    return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
  }
}
