/*
 * Downloads files whose URLs, versions and MD5 sums come from cloud configuration, with one
 * request for each DownloadItem that says it needs one. Each response body is written to the
 * target file, or to a ".temp" sibling when the target already exists. The file is kept only if
 * its MD5 matches the configured value, and a temp file then replaces the original. On success the
 * cloud version is stored as the item's local version and a broadcast is sent carrying the file
 * name and path. File presence and local version then decide, in needsDownload, whether a later
 * run fetches the file again.
 */
package com.cmcm.livelock.download;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.extra.f;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.FileUtil;
import com.cmcm.livelock.util.Md5Utils;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FileDownloader {

    private final String logTag = "FileDownloader";
    private final List<DownloadItem> downloads;
    private final RequestQueue requestQueue;

    public FileDownloader(List<DownloadItem> downloads) {
        this.downloads = downloads;
        // Each FileDownloader builds its own request queue rather than sharing one.
        requestQueue = Volley.newRequestQueue(App.getInstance());
    }

    public void downloadAll() {
        for (DownloadItem download : downloads) {
            if (download.needsDownload()) {
                requestDownload(download);
            }
        }
    }

    private void requestDownload(final DownloadItem item) {
        // An empty or missing URL skips the item with no log and no retry.
        final String url = CloudConfigReader.getString(Integer.valueOf(3), item.configGroup, item.urlKey, "");
        if (!TextUtils.isEmpty(url)) {
            SystemInfoLogger.debug(logTag, "download [" + item.fileName + "] url  = " + url);
            f request = new f(0, url,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            saveFile(response, item);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    SystemInfoLogger.writeLog(logTag, "handleRequest [" + item.fileName + "] volleyError  = " + volleyError);
                }
            });
            // Caching is off, so every download goes to the network.
            request.setShouldCache(false);
            requestQueue.add(request);
        }
    }

    /**
     * Synchronized, so saves on one downloader run one at a time and one file's exists check,
     * write and rename cannot interleave with another save.
     */
    private synchronized void saveFile(byte[] data, DownloadItem item) {
        SystemInfoLogger.debug(logTag, "parseStream for [" + item.fileName + "]");
        File file;
        boolean needEndReplace = false;

        FileOutputStream fos = null;
        try {
            file = new File(item.filePath, item.fileName);
            // Writing to a temp file leaves the current file intact until the new data has been
            // verified.
            if (file.exists()) {
                SystemInfoLogger.debug(logTag, "File [" + item.fileName + "] already existing, so create the  [" + item.fileName + ".temp] file.");
                needEndReplace = true;
                file = new File(item.filePath, item.fileName + ".temp");
            } else {
                boolean isCreateSuc = file.createNewFile();
                SystemInfoLogger.debug(logTag, "File [" + item.fileName + "] is not exists, so create the [" + item.fileName + "] file directly. Result = " + isCreateSuc);
            }

            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();

            // On a mismatch the written file is deleted; when no original existed this is the
            // target itself, so the file stays missing and needsDownload remains true.
            if (!verifyMd5(file, item)) {
                SystemInfoLogger.debug(logTag, "md5 not match, delete");

                // 删除tmp文件
                FileUtil.deleteRecursively(file);
                return;
            }

            // 替换文件
            if (needEndReplace) {
                File newFile = new File(item.filePath, item.fileName);
                // The original is deleted before the rename, so if the rename then fails neither
                // file remains and the item needs downloading again.
                boolean isDeleteSuc = FileUtil.deleteRecursively(newFile);
                SystemInfoLogger.writeLog(logTag, "local file [" + item.fileName + "] exists --> delete : " + isDeleteSuc);
                // 重命名失败则删除新的文件
                if (!file.renameTo(newFile)) {
                    isDeleteSuc = FileUtil.deleteRecursively(file);
                    SystemInfoLogger.writeLog(logTag, "rename file --> failed, delete the tmpFile [" + item.fileName + ".temp] : " + isDeleteSuc);
                    return;
                }
            }

            // 设置云控数据
            int version = CloudConfigReader.getInt(Integer.valueOf(3), item.configGroup, item.versionKey, -1);
            // Stores the cloud version as read at save time, which can differ from the one that
            // made needsDownload true; a missing value stores -1.
            item.setLocalVersion(version);
            SystemInfoLogger.debug(logTag, "update service config  : key = " + item.configKey +", value = " + version);

            // 发送广播
            sendCompleteBroadcast(item);
        } catch (Exception e) {
            // Any exception skips the version update and the broadcast, so the item stays pending
            // next run while the file is missing or the remote version is still newer.
            SystemInfoLogger.writeLog(logTag, "parseStream e:" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    SystemInfoLogger.writeLog(logTag, "fos.close() e:" + e);
                }
            }
        }
    }

    private boolean verifyMd5(File file, DownloadItem item) {
        boolean result = false;
        if (file != null && file.exists()) {
            // An empty md5Key means no check is configured, so any existing file passes.
            if (TextUtils.isEmpty(item.md5Key)) {
                result = true;
            } else {
                String md5FromLocal = CloudConfigReader.getString(Integer.valueOf(3), item.configGroup, item.md5Key, "");
                String md5FromfileTmp = Md5Utils.md5OfFile(file);
                // An empty computed hash fails the check, and so does an empty configured hash
                // compared against a real one.
                if (!TextUtils.isEmpty(md5FromfileTmp)) {
                    SystemInfoLogger.writeLog(logTag, item.fileName + ": md5Tmp-->" + md5FromfileTmp + ", md5Cloud-->" + md5FromLocal);
                    result = md5FromfileTmp.equalsIgnoreCase(md5FromLocal);
                }
            }
        }

        return result;
    }

    /**
     * Protected, so a subclass can change or extend the completion notice.
     */
    protected void sendCompleteBroadcast(DownloadItem item) {
        Intent intent = new Intent("com.cmcm.locker.broadcast_file_download_complete");
        intent.putExtra("com.cmcm.locker.broadcast_extra_filename", item.fileName);
        intent.putExtra("com.cmcm.locker.broadcast_extra_filepath", item.filePath);
        App.getInstance().sendBroadcast(intent);
        SystemInfoLogger.debug(logTag, "sendBroadcast success : name = " + item.fileName);
    }

    public static class DownloadItem {
        protected String fileName;
        protected String filePath;
        protected String configGroup;
        protected String versionKey;
        protected String urlKey;
        protected String md5Key;
        private String configKey;

        public DownloadItem(@NonNull String fileName, String filePath,
                            @NonNull String configGroup,
                            @NonNull String versionKey,
                            @NonNull String urlKey,
                            String md5Key,
                            @NonNull String configKey) {
            this.fileName = fileName;
            this.filePath = filePath;
            this.configGroup = configGroup;
            this.versionKey = versionKey;
            this.urlKey = urlKey;
            this.md5Key = md5Key;
            this.configKey = configKey;

            // An empty path falls back to the app's internal files directory.
            if (TextUtils.isEmpty(filePath)) {
                this.filePath = App.getInstance().getFilesDir().getPath();
            }
        }

        public boolean needsDownload() {
            // True when the file is absent, the cloud version is newer, or shouldSkip returns
            // true.
            return !new File(filePath, fileName).exists()
                    || isRemoteNewer()
                    || shouldSkip();
        }

        protected final boolean isRemoteNewer() {
            int localVersion = getLocalVersion();
            int remoteVersion = CloudConfigReader.getInt(Integer.valueOf(3), configGroup, versionKey, -1);
            // Both sides default to -1, so with no cloud version set this is false. Example: local
            // 3 and remote 5 give true; once a save sets local to 5, it gives false.
            return remoteVersion > localVersion;
        }

        /**
         * Always false here; a subclass can override it to force a download.
         */
        protected boolean shouldSkip() {
            return false;
        }

        protected int getLocalVersion() {
            // Read from preferences under configKey, with -1 when no value is stored.
            return PrefsStore.getInstance(App.getInstance()).getInt2(configKey, -1);
        }

        protected void setLocalVersion(int value) {
            PrefsStore.getInstance(App.getInstance()).putInt(configKey, value);
        }
    }
}
