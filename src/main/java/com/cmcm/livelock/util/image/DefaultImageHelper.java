/*
 * Keeps a bundled asset image available as a local file so image views can load it by path.
 * ensureDefaultImage reuses the local copy only when its MD5 matches the asset's. Otherwise an
 * AsyncTask copies the asset over it and then reports the path, or null on failure, on the main
 * thread. loadImage sends the asset's bare name through that check and passes any other string
 * straight to the view.
 */
package com.cmcm.livelock.util.image;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.Md5Utils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 默认图片处理
 * <p>
 * 将assets下的默认图片拷贝到本地目录使用
 */
public class DefaultImageHelper {

    /**
     * Serves as the asset name, the local file name, and the marker value that loadImage
     * recognises.
     */
    private static final String DEFAULT_IMAGE = "default_video_image.jpg";


    /**
     * 确保已经拷贝默认图片到data目录下
     */
    public static void ensureDefaultImage(DefaultImageCallback callback) {

        String defaultPath = defaultImagePath();
        File defaultFile = new File(defaultPath);
        // A file that is present but altered or truncated fails the MD5 check and is copied again.
        boolean exist = defaultFile.exists()
                && isDefaultImageValid(defaultPath);

        if (exist) {
            SystemInfoLogger.writeLog("DefaultImageHelper", "default image already exist.");
            if (callback != null) {
                // Already valid: the callback runs at once on the caller's thread, not posted.
                callback.onImagePathReady(defaultPath);
            }
        } else {
            CopyAssetTask task = new CopyAssetTask(DEFAULT_IMAGE);
            task.setListener(callback);
            // The copy runs off the main thread; onPostExecute later delivers the result on the
            // main thread.
            task.execute();
        }
    }


    /**
     * 默认图片写到data/data目录下了 , 需要去检查一下文件的完整性
     *
     * @param path 文件路径
     * @return 是否有效
     */
    private static boolean isDefaultImageValid(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                try {
                    String fileMD5 = Md5Utils.md5OfFile(file);
                    String assetImageMD5 = Md5Utils.md5OfStream(App.getInstance().getAssets().open(DEFAULT_IMAGE));
                    // Any error while hashing, including a missing asset, leaves result false,
                    // which triggers a fresh copy.
                    result = TextUtils.equals(fileMD5, assetImageMD5);
                    LogUtil.info("DefaultImageHelper", "fileMD5 : " + fileMD5 + " , assetImageMD5 : " + assetImageMD5 + " ," +
                            "equals : " + result);
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }

        return result;
    }

    private static String defaultImagePath() {
        String cacheDir = LockerFileUtils.getCacheDirPath(App.getInstance());
        if (TextUtils.isEmpty(cacheDir)) {
            //默认路径
            cacheDir = "/data/data/com.cmcm.livelock/files";
        }
        String targetFileName = "/" + DEFAULT_IMAGE;
        // The copy task writes to this same path, so the check and the copy always agree on the
        // location.
        cacheDir += targetFileName;
        return cacheDir;
    }


    /**
     * Swallows close failures, so a failure closing one stream cannot stop the other from being
     * closed.
     */
    private static void closeQuietly(Closeable cs) {
        if (cs != null) {
            try {
                cs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadImage(final VolleyImageView imageView, final String displayImage) {
        if (imageView != null
                && !TextUtils.isEmpty(displayImage)) {
            // Only the exact asset name is resolved to the local copy; any other non-empty string
            // goes to setImageUrl unchanged.
            if (DEFAULT_IMAGE.equals(displayImage)) {
                DefaultImageHelper.ensureDefaultImage(new DefaultImageCallback() {
                    @Override
                    public void onImagePathReady(String path) {
                        // path is null when the copy failed.
                        imageView.setImageUrl(path);
                    }
                });
            } else {
                imageView.setImageUrl(displayImage);
            }
        }
    }

    public interface DefaultImageCallback {
        void onImagePathReady(String path);
    }

    private static class CopyAssetTask extends AsyncTask<Void, Void, Integer> {

        private String assetName;
        private DefaultImageCallback callback;

        public CopyAssetTask(final String assetName) {
            this.assetName = assetName;
        }

        void setListener(DefaultImageCallback listener) {
            this.callback = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes are 1 for copied and 2 for failure; only 1 makes handleResult report
            // the path.
            int ret = 2;
            InputStream input = null;
            OutputStream output = null;

            if (TextUtils.isEmpty(assetName)) {
                SystemInfoLogger.writeLog("DefaultImageHelper", "copy default image failed, reason: path is null");
                return ret;
            }

            try {
                input = App.getInstance().getAssets().open(assetName);
                // FileOutputStream truncates any existing file, so a stale or corrupt copy is
                // fully replaced.
                output = new FileOutputStream(defaultImagePath());
                byte[] buffer = new byte[2048];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                SystemInfoLogger.writeLog("DefaultImageHelper", "copy default image succeed.");
                ret = 1;
            } catch (IOException ex) {
                ex.printStackTrace();
                SystemInfoLogger.writeLog("DefaultImageHelper", "copy default image failed, reason:" + ex.getMessage());
            } finally {
                closeQuietly(input);
                closeQuietly(output);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            handleResult(integer);
        }

        protected void handleResult(final Integer integer) {

            if (callback != null) {
                callback.onImagePathReady(integer == 1 ? defaultImagePath() : null);
            }
        }
    }
}
