/*
 * Uploads a user feedback report with device details, a log file and images. startFeedbackUpload
 * packs the fields into intent extras under the upload action. onHandleIntent ignores other
 * actions, fills the screen fields through collectDeviceInfo, then calls uploadFeedback.
 * uploadFeedback builds the parameter map and the attachment array, posts them to the feedback
 * endpoint, and sends the server response with the request time over the default EventBus. The
 * screen fields are shared state, written before each upload and read while building params.
 */
package com.cmcm.livelock.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.holder.ExpiringString;
import com.cmcm.livelock.net.FeedbackUploader;
import com.cmcm.livelock.net.LogAttachment;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogExporter;
import com.cmcm.livelock.util.SystemInfoLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class KLocalService extends IntentService
{
  /**
   * Screen width, height, density texts and density bucket are refreshed on every handled intent
   * before the params are built.
   */
  private int screenHeight;
  private String screenType;
  private int screenWidth;
  private String densityText;
  private String densityDpiText;

  public KLocalService()
  {
    super("LocalService");
  }

  private void collectDeviceInfo()
  {
    this.screenWidth = DisplayUtil.getScreenWidth();
    this.screenHeight = DisplayUtil.getScreenHeight();
    // Density values are stored as text because they go straight into the string parameter map.
    this.densityText = String.valueOf(DisplayUtil.metrics.density);
    this.densityDpiText = String.valueOf(DisplayUtil.metrics.densityDpi);
    updateScreenType();
  }

  private void logInstalledApps()
  {
    SystemInfoLogger.writeLog("apps", "===================================");
    List<PackageInfo> packages = ActivityLauncher.getInstalledPackages();
    if (packages != null)
    {
      for (PackageInfo packageInfo : packages)
      {
      }
    }
  }

  private void postEvent(Object event)
  {
    EventBus.getDefault().post(event);
  }

  private void uploadFeedback(Intent intent)
  {
    logInstalledApps();
    long requestTime = System.currentTimeMillis();
    String content = intent.getStringExtra(":content");
    String contact = intent.getStringExtra(":contact");
    String selectContact = intent.getStringExtra(":select_contact");
    String selectContactValue = intent.getStringExtra(":select_contact_value");
    String[] imagePaths = intent.getStringArrayExtra(":uploadImagePath");
    // Appends the type to the content, for example "slow" with type 3 gives "slow_3"; a null
    // content gives "null_0".
    String contentWithType = "" + content + "_" + intent.getIntExtra(":type", 0);
    int type = intent.getIntExtra(":type", 0);
    LogExporter.exportLogs(this, null);
    HashMap params = new HashMap();
    params.put("app_id", "APP_ID_PLACEHOLDER");
    params.put("chanel", "0");
    params.put("type", "feedback");
    params.put("model", Build.MODEL + " - " + Build.BRAND);
    params.put("pixel", this.screenWidth + "*" + this.screenHeight);
    params.put("densityDpi", this.densityDpiText);
    params.put("density", this.densityText);
    params.put("screentype", this.screenType);
    params.put("sdk", Build.VERSION.SDK);
    params.put("sysversion", Build.VERSION.RELEASE);
    params.put("uuid", ActivityLauncher.getAndroidId());
    params.put("version", AppVersion.getVersionName());
    params.put("syslang", Locale.getDefault().getLanguage());
    params.put("content", contentWithType);
    params.put("contact", contact);
    params.put("select_contact", selectContact);
    params.put("select_contact_value", selectContactValue);
    params.put("follow_transfer_model", type + "");
    // Slot 0 is the log and slot k+1 is image k, with at least 5 slots. For example, 2 images give
    // 5 slots, of which 3 can be used, and 6 images give 7. Slots that are not used stay null.
    LogAttachment[] attachments = new LogAttachment[Math.max(5, (imagePaths == null ? 0 : imagePaths.length) + 1)];
    LogAttachment logAttachment = new LogAttachment();
    String logFilePath = ActivityLauncher.getLogFilePath();
    File logFile = null;
    if (logFilePath != null)
    {
      // A file longer than 2097152 bytes (2 MB) leaves logFile null, so the default log path is
      // used.
      File candidate = new File(ActivityLauncher.getLogFilePath());
      // log files larger than 2 MB are not attached
      if (candidate.length() <= 2097152L)
        logFile = candidate;
    }
    if ((logFile != null) && (logFile.exists()))
    {
      logAttachment.setFile(logFile);
    }
    else if (Environment.getExternalStorageDirectory() != null)
    {
      File defaultLogFile = new File(AppVersion.getBasePath(), "/logs/0.log");
      logAttachment.setFile(defaultLogFile);
    }
    logAttachment.setName("log");
    // Attached only if the file exists and is non-empty; "havelog" mirrors that decision.
    if ((logAttachment.getFile().exists()) && (logAttachment.getFile().length() > 0L))
    {
      attachments[0] = logAttachment;
      params.put("havelog", "yes");
    }
    else
    {
      params.put("havelog", "no");
    }
    if ((imagePaths != null) && (imagePaths.length > 0))
    {
      params.put("haveimage", "yes");
      // Counts every path given, including empty or missing ones that are skipped below, so it can
      // exceed the images actually attached.
      params.put("image_num", "" + imagePaths.length);
      for (int k = 0; k < imagePaths.length; k++)
      {
        String imagePath = imagePaths[k];
        if (!TextUtils.isEmpty(imagePath))
        {
          File imageFile = new File(imagePath);
          if ((imageFile.exists()) && (imageFile.length() > 0L))
          {
            LogAttachment imageAttachment = new LogAttachment();
            imageAttachment.setFile(new File(imagePath));
            // Names use the original index, so a skipped image leaves a gap in both the names and
            // the array.
            imageAttachment.setName("image_" + k);
            attachments[(k + 1)] = imageAttachment;
          }
        }
      }
    }
    else
    {
      params.put("haveimage", "no");
      params.put("image_num", "0");
    }
    // The endpoint is passed through ServerSetting.resolve before upload.
    String response = FeedbackUploader.upload(ServerSetting.resolve("https://feedback.example/report"), params, attachments);
    // The response is paired with requestTime so subscribers can tell which request it answers.
    postEvent(new ExpiringString(response, requestTime));
  }

  public void onCreate()
  {
    super.onCreate();
  }

  protected void onHandleIntent(Intent intent)
  {
    // Null intents and any other action do nothing.
    if ((intent == null) || (!"com.cmcm.livelock.service.ACTION_UPLOAD_FEEDBACK_AND_LOGS".equals(intent.getAction())))
      return;
    collectDeviceInfo();
    uploadFeedback(intent);
  }

  public void updateScreenType()
  {
    // Density levels map as 1 ldpi, 2 mdpi, 3 hdpi, 4 xdpi, 5 xxdpi and 6 xxxdpi; any other level
    // gives an empty string.
    switch (DisplayUtil.getDensityLevel())
    {
    default:
      this.screenType = "";
      return;
    case 1:
      this.screenType = "ldpi";
      return;
    case 2:
      this.screenType = "mdpi";
      return;
    case 3:
      this.screenType = "hdpi";
      return;
    case 4:
      this.screenType = "xdpi";
      return;
    case 5:
      this.screenType = "xxdpi";
      return;
    // Case 6 leaves the switch and reaches the assignment below it.
    case 6:
    }
    this.screenType = "xxxdpi";
  }

  /**
   * Each call queues one intent; IntentService handles the queued intents one at a time on its
   * worker thread.
   */
  public static void startFeedbackUpload(Context context, String content, String contact, String[] imagePaths, int type, String selectContact, String selectContactValue)
  {
    Intent intent = new Intent();
    intent.setClass(context, KLocalService.class);
    intent.putExtra(":content", content);
    intent.putExtra(":contact", contact);
    intent.putExtra(":select_contact", selectContact);
    intent.putExtra(":select_contact_value", selectContactValue);
    intent.putExtra(":type", type);
    intent.putExtra(":uploadImagePath", imagePaths);
    intent.setAction("com.cmcm.livelock.service.ACTION_UPLOAD_FEEDBACK_AND_LOGS");
    context.startService(intent);
  }
}
