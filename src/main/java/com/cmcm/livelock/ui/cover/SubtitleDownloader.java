/*
 * Maps a subtitle URL to a Uri the player can open. If a cached file named by the MD5 of the URL
 * exists, its file Uri is returned. Otherwise the remote URL is returned while a background
 * download fills the cache for later calls. Downloads run on the shared AsyncTask thread pool, and
 * a concurrent set of in-flight URLs keeps each URL to one task at a time. Data is written to a
 * "_tmp" file that is renamed only after the stream ends, so the exists check never sees a partly
 * written file under the final name.
 */
package com.cmcm.livelock.ui.cover;

import android.net.Uri;
import android.os.AsyncTask;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.Md5Utils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/**
 * 字幕文件下载
 */
public class SubtitleDownloader {

    private static Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * URLs with a download queued or running; entries are removed in download's finally block,
     * whether the download succeeds or fails.
     */
    private static final CopyOnWriteArraySet<String> downloadingUrls = new CopyOnWriteArraySet<String>();

    /**
     * 下载字幕地址
     */
    public static Uri getSubtitleUri(final String url)
    {
        // The cache file name is the MD5 of the full URL string, so URLs that differ in any
        // character are cached separately.
        File subtitleFile = new File(LockerFileUtils.getSubtitleDir(App.getInstance()), Md5Utils.md5OfString(url));
        if (subtitleFile.exists())
        {
            LogUtil.info("SubtitleLoader", "subtitle file exists, url: " + url);
            return Uri.fromFile(subtitleFile);
        }
        // The first request for an uncached URL plays from the network; only calls after the
        // download completes get the local file.
        startDownload(url);
        return Uri.parse(url);
    }

    private static void startDownload(final String url)
    {
        // add returns false when the URL is already present, so repeated calls during a download
        // queue no second task.
        if (downloadingUrls.add(url))
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    download(url);
                }
            });
        }
    }

    private static void download(String url)
    {
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try
        {

            // open connection
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            // Connect and read each time out after 10 seconds; a timeout surfaces as an exception
            // and lands in the catch block.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            in = conn.getInputStream();

            // create tmp file
            File tmp = new File(LockerFileUtils.getSubtitleDir(App.getInstance()), Md5Utils.md5OfString(url) + "_tmp");

            // read data
            fos = new FileOutputStream(tmp);
            byte[] data = new byte[8192];
            int pos;
            // read returns -1 at end of stream; the loop also stops on 0, and whatever has been
            // written so far is then renamed into place.
            while ((pos = in.read(data)) > 0)
            {
                fos.write(data, 0, pos);
            }

            // rename
            tmp.renameTo(new File(LockerFileUtils.getSubtitleDir(App.getInstance()), Md5Utils.md5OfString(url)));

            LogUtil.info("SubtitleLoader", "success download file");
            // The stream is closed here so the data is flushed on success; the finally block
            // closes it again quietly, covering the failure path.
            fos.close();
        } catch (Exception e)
        {
            e.printStackTrace();
            SystemInfoLogger.writeLog("SubtitleLoader", "download subtitle failed, url: " + url);
        } finally
        {
            KinfocUtils.closeQuietly(fos);
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (Exception ignored)
                {
                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
            // Releasing the URL last lets a later getSubtitleUri call retry after a failure, or
            // re-download if the rename left no final file.
            downloadingUrls.remove(url);
        }
    }

}
