/*
 * Shares either a web link or a local video through the Facebook share dialog and finishes once
 * the share resolves. start() passes the URL and mode as extras. onCreate builds the matching
 * content object and registers a callback, and the first onResume shows the dialog, or opens the
 * Facebook store page if the app is absent. onActivityResult hands the dialog's result to the
 * CallbackManager, which fires that callback.
 */
package com.cmcm.livelock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.report.ShareFlowReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.GooglePlayUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class FBShareActivity extends Activity{

    /**
     * These four strings are read through App.getInstance() when the class loads, so the
     * application object must exist before FBShareActivity is first used.
     */
    public static final String shareDescription = App.getInstance().getString(R.string.c3);
    public static final String shareTitle = App.getInstance().getString(R.string.c4);
    private static final String videoTitle = App.getInstance().getString(R.string.c1);
    private static final String videoDescription = App.getInstance().getString(R.string.c2);
    private CallbackManager callbackManager;
    private ShareLinkContent linkContent;
    private ShareVideoContent videoContent;
    private ShareDialog shareDialog;
    private boolean shareIsCustom;
    private boolean shareDialogShown;


    /**
     * NEW_TASK lets any context, including a non-activity one, launch this screen. shareUrl is a
     * web link, or a local file path when customShare is true.
     */
    public static void start(Context context, String shareUrl, boolean customShare){
        Intent intent=new Intent(context,FBShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("content_url", shareUrl);
        intent.putExtra("share_is_custom",customShare);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        // Without a network the activity ends at once. Calling finish() in onCreate keeps onResume
        // from running, so no dialog opens.
        if (!ActivityLauncher.isNetworkAvailable(this)) {
            Toast.makeText(App.getAppContext(), getString(R.string.df), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        Intent intent = getIntent();
        if(intent != null) {
            String shareUrl = intent.getStringExtra("content_url");
            shareIsCustom = intent.getBooleanExtra("share_is_custom",false);
            // A missing or empty content_url ends the activity, since neither content object could
            // be built from it.
            if(TextUtils.isEmpty(shareUrl)) {
                finish();
                return;
            }
            if(shareIsCustom){
                ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(Uri.parse("file://"+shareUrl)).build();
                videoContent = new ShareVideoContent.Builder().setVideo(shareVideo).setContentTitle(videoTitle)
                        .setContentDescription(videoDescription)
                        .build();
            }else{
                linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareUrl))
                        .setContentDescription(shareDescription)
                        .setContentTitle(shareTitle)
                        .build();
            }

            shareDialog = new ShareDialog(this);
            // Every outcome shows a toast and finishes the activity. Only success is also
            // reported, with event code 5, and logs the post id.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    SystemInfoLogger.writeLog("FBShareActivity" , "onSuccess : result postId = "+result.getPostId());
                    Toast.makeText(App.getAppContext() , getString(R.string.ah) , Toast.LENGTH_SHORT).show();
                    ShareFlowReport.report((byte) 5);
                    FBShareActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(App.getAppContext() , getString(R.string.ae) , Toast.LENGTH_SHORT).show();
                    FBShareActivity.this.finish();
                }

                @Override
                public void onError(FacebookException error) {
                    SystemInfoLogger.writeLog("FBShareActivity" , "share fail: "+error.getMessage());
                    Toast.makeText(App.getAppContext() , getString(R.string.af) , Toast.LENGTH_SHORT).show();
                    FBShareActivity.this.finish();
                }
            });
        }
    }

    private boolean isFacebookInstalled(){
        return GooglePlayUtil.isPackageInstalled(this , "com.facebook.katana");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag keeps the dialog from opening again when onResume runs a second time, for
        // instance after returning from the Facebook app.
        if (!shareDialogShown) {
            shareDialogShown = true;
            showShareDialog();
        }
    }

    private void showShareDialog() {
        // When the Facebook app package is not installed, its store page opens instead and the
        // share is abandoned.
        if (!isFacebookInstalled()){
            GooglePlayUtil.openStoreOrBrowser("https://play.google.com/store/apps/details?id=com.facebook.katana" , "https://play.google.com/store/apps/details?id=com.facebook.katana" , App.getAppContext());
            this.finish();
            return;
        }
        if(shareDialog!=null){
            if(shareIsCustom){
                if(videoContent != null){
                    shareDialog.show(videoContent);
                }
            }else{
                if(linkContent != null){
                    shareDialog.show(linkContent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to callbackManager is what makes the callback registered in
        // onCreate fire. Without it, none of onSuccess, onCancel or onError would be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
