/*
 * Finds the ActivityInfo that would handle an intent, preferring PackageManager.resolveActivity's
 * default match and, when that is null or is com.android.internal.app.ResolverActivity, taking the
 * first entry from queryIntentActivities. resolveCallButtonActivity applies this to an
 * ACTION_CALL_BUTTON intent, and both methods are synchronized on the class.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ActivityResolver {
    public static synchronized ActivityInfo resolveActivity2(
            Context context, Intent intent) {

        if (intent == null) {
            return null;
        }

        ActivityInfo result;

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The do/while(false) only gives break a target: each break leaves with result set, and
        // getting past the try block returns null.
        do {
            // Fall back to the first match when only the system chooser resolves
            if (resolveInfo != null) {
                result = resolveInfo.activityInfo;
                if (!result.name.equals("com.android.internal.app.ResolverActivity")) {
                    break;
                }
            }
            try {
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (!list.isEmpty()) {
                    result = list.get(0).activityInfo;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when there is no usable default match and the query either returned an empty
            // list or threw, whose stack trace is printed first.
            return null;
        }while (false);
        return result;
    }

    public static synchronized ActivityInfo resolveCallButtonActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
        return resolveActivity2(context, intent);
    }

}
