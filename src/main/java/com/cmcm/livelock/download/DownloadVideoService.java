/*
 * Bound service that returns the shared DownloadVideoImpl binder, so every client talks to one
 * stub and one listener slot.
 */
package com.cmcm.livelock.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class DownloadVideoService extends Service {

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        return DownloadVideoImpl.getInstance();
    }
}
