/*
 * Finds which of the three recorder permissions are not granted and asks the system dialog only
 * for those, under request code 2. The activity must forward its permission result to
 * onRequestPermissionsResult, which reports a single granted-or-not answer to the callback. When
 * nothing is missing, the callback is called at once instead.
 */
package com.cmcm.livelock.media.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the runtime permissions the recorder needs (camera, microphone, storage).
 */
public class CameraPermissionHelper {
    public static final int REQUEST_CODE = 2;

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface PermissionResultCallback {
        void onPermissionResult(int requestCode, boolean granted);
    }

    private final Activity activity;
    private final PermissionResultCallback callback;

    public CameraPermissionHelper(Activity activity, PermissionResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public boolean checkPermissions() {
        return getMissingPermissions().isEmpty();
    }

    public void requestPermissions() {
        List<String> missing = getMissingPermissions();
        if (missing.isEmpty()) {
            // No dialog is shown, and the callback runs synchronously with true.
            callback.onPermissionResult(REQUEST_CODE, true);
            return;
        }
        // Only the missing permissions are asked for, so already granted ones are not shown again.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of other permission requests the activity made are ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty or null result array counts as denied. Otherwise every entry must be granted,
        // e.g. {GRANTED, DENIED} gives false.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        callback.onPermissionResult(requestCode, granted);
    }

    private List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        // Below API 23 permissions are granted at install, so nothing counts as missing and
        // checkPermissions returns true.
        if (Build.VERSION.SDK_INT < 23) {
            return missing;
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
