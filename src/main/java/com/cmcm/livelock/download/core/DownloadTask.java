/*
 * Downloads one URL to a file as a Callable and reports start, progress, success and errors
 * through a TaskCallback. Bytes are streamed into a ".temp" sibling of the save path, checked
 * against an expected MD5 when one is given, then renamed onto the target. This way the target
 * file appears only when the download is complete. Cancellation is a volatile flag checked before
 * each read; once it is set, further callbacks are suppressed and the temp file is deleted. The
 * finish listener runs in finally on every exception or return.
 */
package com.cmcm.livelock.download.core;

import android.text.TextUtils;

import com.cmcm.livelock.util.Md5Utils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;

public class DownloadTask implements Callable {
    private String url;
    private String savePath;
    private DownloadManager.TaskCallback callback;
    /**
     * cancel writes this from another thread while the read loop checks it, hence volatile.
     */
    private volatile boolean canceled;
    private String md5;
    private String tag;
    private DownloadListener finishListener;

    public static interface DownloadListener {
        void onComplete();

    }


    /**
     * what is kept as the tag and where as the save path.
     */
    public DownloadTask(String what, String url, String md5, String where, DownloadManager.TaskCallback callback, DownloadListener finishListener) {
        this.url = url;
        this.callback = callback;
        this.savePath = where;
        this.tag = what;
        canceled = false;
        this.md5 = md5;
        this.finishListener = finishListener;
    }

    @Override
    public Object call() {
        return download();
    }

    private void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeStream(OutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyStarted() {
        if (callback != null) {
            callback.onStarted();
        }
    }

    private void notifyError(int error, long time) {
        notifyErrorWithMessage(error, time, "");
    }

    /**
     * Errors are dropped after cancellation, so a canceled task reports nothing beyond onStarted.
     */
    private void notifyErrorWithMessage(int error, long time, String msg) {
        if (callback != null && !canceled) {
            callback.onError(new ApiError(time, error, msg));
        }
    }

    private void notifySuccess(long time) {
        if (callback != null && !canceled) {
            callback.onSuccess(ApiError.ofTimestamp(time));
        }
    }

    private void notifyProgress(int progress) {
        if (callback != null && !canceled) {
            callback.onProgress(progress);
        }
    }

    /**
     * The outcome reaches the caller only through the callback; the return value carries no
     * result.
     */
    public Boolean download() {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        long time = 0;
        File tempFile = null;
        try {
            URL siteUrl = new URL(url);
            long start = System.currentTimeMillis();
            try {
                conn = (HttpURLConnection) siteUrl.openConnection();
                conn.setRequestMethod("GET");
                // 5-second connect and read timeouts; a timeout is caught below as
                // SocketTimeoutException and reported as 10002.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                int code = conn.getResponseCode();
                // onStarted fires once the status code is known, even for non-200 responses.
                notifyStarted();
                if (canceled) {
                    throw new CanceledException();
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    // The HTTP status itself is the error code; time is still 0 at this point.
                    notifyError(code, time); //"返回值不正确"
                    return true;
                }
                int totalLen = conn.getContentLength();
                String filetype = conn.getContentType();
                int fileLen = conn.getContentLength();

                byte[] buffer = new byte[8192];
                inputStream = conn.getInputStream();
                if (TextUtils.isEmpty(savePath)) {
                    notifyError(20010, time);
                    return true;
                }

                // Writing to a temp path and renaming at the end means a partial or failed
                // download never replaces the file at savePath.
                String tempFilePath = savePath + ".temp";
                tempFile = new File(tempFilePath);
                File realFile = new File(savePath);

                fos = new FileOutputStream(tempFile);
                int readLen = 0;
                int persent = 0;
                while (!canceled) {
                    int n = inputStream.read(buffer, 0, buffer.length);
                    if (n == -1) {
                        break;
                    }

                    readLen += n;
                    // Percent is bytes read over Content-Length, reported only when the integer
                    // changes: 4096 of 10000 bytes gives 40.96, truncated to 40. When the length
                    // is unknown (-1), the percent stays 0 and no progress is reported.
                    int nowpersent = totalLen > 0 ? (int) ((1.0f * readLen) * 100.0f / totalLen) : 0;
                    if (persent != nowpersent) {
                        persent = nowpersent;
                        notifyProgress(persent);
                    }

                    fos.write(buffer, 0, n);
                }
                // Milliseconds from just before connecting to the end of the stream, passed to the
                // success and error callbacks.
                time = (System.currentTimeMillis() - start);
                if (canceled) {
                    throw new CanceledException();
                }
                if (!TextUtils.isEmpty(md5)) {
                    String calMd5 = Md5Utils.md5OfFile(tempFile);
                    // A checksum mismatch and a failed rename both report 10005 and delete the
                    // temp file.
                    if (md5.equals(calMd5)) {
                        boolean renameResult = tempFile.renameTo(realFile);
                        if (renameResult) {
                            notifySuccess(time); //设置下载成功
                        } else {
                            tempFile.delete();
                            notifyError(10005, time);
                        }
                    } else {
                        tempFile.delete();
                        notifyError(10005, time); //校验失败
                    }
                } else {
                    // With no expected MD5, a failed rename reports 20011 instead.
                    boolean renameResult = tempFile.renameTo(realFile);
                    if (renameResult) {
                        notifySuccess(time); //设置下载成功
                    } else {
                        tempFile.delete();
                        notifyError(20011, time);
                    }
                }
            } catch (SocketTimeoutException e) {
                notifyError(10002, time); //"连接异常"
            }
        } catch (CanceledException c) {
            // Closes the stream before deleting so the file handle is released; the second close
            // in finally does no harm, because closeStream catches any exception.
            if (tempFile != null && tempFile.exists()) {
                closeStream(fos);
                tempFile.delete();
            }
        } catch (Exception e) {
            SystemInfoLogger.writeLog("DownLoadRunable", e.getMessage());
            notifyErrorWithMessage(10006, time, e.getMessage());
        } finally {
            // The listener runs before the connection and streams are closed.
            if (finishListener != null) {
                finishListener.onComplete();
            }
            if (conn != null) {
                conn.disconnect();
            }
            closeStream(inputStream);
            closeStream(fos);
        }
        return true;
    }

    public void cancel() {
        canceled = true;
    }
}
