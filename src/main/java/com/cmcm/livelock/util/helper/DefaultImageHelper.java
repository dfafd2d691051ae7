/*
 * Makes sure a default image file exists in the app cache directory and hands its path to a
 * callback. If the file is already there, the callback gets the path at once. Otherwise a
 * CopyDefaultImageTask copies the bundled asset there on a worker thread and reports, through
 * onPostExecute, the path on success or null on failure. The existence check and the copy target
 * both come from getDefaultImagePath, so they share one location.
 */
package com.cmcm.livelock.util.helper;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.io.OutputStream;

public class DefaultImageHelper {

    public static void loadDefaultImage(ImageCallback callback) {
        File defaultImage = new File(getDefaultImagePath());
        if (defaultImage.exists()) {
            SystemInfoLogger.writeLog("DefaultImageHelper", "default image already exist.");
            if (callback != null) {
                callback.onImageReady(getDefaultImagePath());
            }
            return;
        }

        CopyDefaultImageTask copyDefaultImageTask = new CopyDefaultImageTask("default_video_image.jpg");
        copyDefaultImageTask.setCallback(callback);
        copyDefaultImageTask.execute();
    }

    /**
     * When the cache directory path is empty, a fixed app data directory is used instead, so the
     * file name is always appended to a non-empty base.
     */
    public static String getDefaultImagePath() {
        String path = LockerFileUtils.getCacheDirPath(App.getInstance());
        if(TextUtils.isEmpty(path)){
            path = "/data/data/com.cmcm.livelock/files";
        }
        return path + "/" + "default_video_image.jpg";
    }

    /**
     * Null streams are skipped; an IOException on close is printed and not rethrown.
     */
    public static void closeStreams(InputStream is, OutputStream os) {
        try {
            if (is != null) {
                is.close();
            }

            if (os != null) {
                os.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class CopyDefaultImageTask extends AsyncTask<Void, Void, Integer>{
        private String fileName;
        private ImageCallback callback;

        public void setCallback(ImageCallback callback) {
            this.callback = callback;
        }

        public CopyDefaultImageTask(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Returns 1 on success and 2 on failure; an empty asset name fails before any file is
         * opened, so nothing is deleted in that case.
         */
        protected Integer copyInBackground(Void... params) {

            int succeed = 1;
            InputStream is = null;
            OutputStream os = null;
            if (TextUtils.isEmpty(fileName)) {
                succeed = 2;
                SystemInfoLogger.writeLog("DefaultImageHelper", "copy default image failed, reason: path is null");
                return succeed;
            }

            try {
                is = App.getInstance().getAssets().open(fileName);
                os = new FileOutputStream(getDefaultImagePath());
                byte[] buffer = new byte[2048];
                int read = -1;
                // read returns -1 at the end of the stream, which ends the loop; each chunk
                // written is at most 2048 bytes.
                while ((read = is.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                }

                SystemInfoLogger.writeLog("DefaultImageHelper", "copy default image succeed.");
            } catch (IOException e) {
                e.printStackTrace();
                succeed = 2;
                SystemInfoLogger.writeLog("DefaultImageHelper", "copy default image failed, reason:" + e.getMessage());
            } finally {
                closeStreams(is, os);
                // Deleting on any failure removes a partly written copy, so a later
                // loadDefaultImage does not mistake it for a ready image.
                if (succeed != 1) {
                    new File(getDefaultImagePath()).delete();
                }
            }

            return succeed;
        }

        @Override
        protected void onPostExecute(Integer result) {
            notifyResult(result);
        }

        protected void notifyResult(Integer result) {
            if (callback != null) {
                // Only result 1 yields the path; failure code 2 gives the callback null.
                callback.onImageReady(result == 1 ? getDefaultImagePath() : null);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return copyInBackground(params);
        }
    }
}
