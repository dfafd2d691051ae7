/*
 * Builds ACTION_SEND intents and launches them, either at a chosen package or through an in-app
 * share screen, reporting each attempt through ShareFlowReport first.
 */
package com.cmcm.livelock.util.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cmcm.livelock.R;
import com.cmcm.livelock.report.ShareFlowReport;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.FBShareActivity;
import com.cmcm.livelock.ui.cover.CoverManager;

public class ShareHelper {

    public static Intent buildShareIntent(String path, boolean isVideo) {
        String content;
        Intent send = new Intent(Intent.ACTION_SEND);
        if (isVideo) {
            content = App.getInstance().getString(R.string.c2)+"https://www.youtube.com/watch?v=XcIHgy9n5fM" + "\n"
                    + App.getInstance().getString(R.string.c1);
            send.setType("video/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        } else {
            content = App.getInstance().getString(R.string.c4) + path
                    + "\n"
                    + App.getInstance().getString(R.string.c3);
            send.setType("text/plain");
        }
        send.putExtra(Intent.EXTRA_TEXT, content);
        // Required because the intent may be started from a non-Activity context.
        send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return send;
    }

    public static void shareToFacebook(String path, boolean isVideo) {
        ShareFlowReport.report((byte) 3, "com.facebook.katana");
        CoverManager.getInstance().sendDefaultMessage();
        FBShareActivity.start(App.getAppContext(), path, isVideo);
    }

    public static void shareToPackage(Context context, Intent share, String packageName) {
        // The report is sent even when share is null and nothing is launched.
        ShareFlowReport.report((byte) 3, packageName);
        if (share != null) {
            CoverManager.getInstance().sendDefaultMessage();
            // setPackage limits resolution to that one app instead of letting the system choose
            // among handlers.
            share.setPackage(packageName);
            ActivityLauncher.startActivitySafely(context, share);
        }
    }
}
