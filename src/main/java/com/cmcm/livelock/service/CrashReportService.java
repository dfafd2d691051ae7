/*
 * On the crash-report action with a non-empty "extra_url" extra, sends one HTTP GET to that URL on
 * a new thread, with 30-second connect and read timeouts. The response body and code are ignored.
 */
package com.cmcm.livelock.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class CrashReportService extends IntentService
{
  public CrashReportService()
  {
    super("CrashReportService");
  }

  private void sendReport(final String url)
  {
    // A separate thread per intent lets onHandleIntent return at once, so the request can outlive
    // the service's worker.
    new Thread(new Runnable()
    {
      public void run()
      {
        HttpURLConnection connection = null;
        try
        {
          connection = (HttpURLConnection)new URL(url).openConnection();
          if (connection != null)
          {
            // 30000 ms is 30 seconds for each timeout.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // the request is sent; the response code itself is not used
            switch (connection.getResponseCode())
            {
            default:
            case 200:
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          // Runs on success and on failure, so the connection is always released once it was
          // opened.
          if (connection != null)
            connection.disconnect();
        }
      }
    }).start();
  }

  protected void onHandleIntent(Intent intent)
  {
    if ("com.alterel.crash.report".equals(intent.getAction()))
    {
      String url = intent.getStringExtra("extra_url");
      if (!TextUtils.isEmpty(url))
        sendReport(url);
    }
  }
}
