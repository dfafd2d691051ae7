/*
 * Collects report records into an in-memory batch, saves the batch as a FileCache entry under the
 * app's files dir, and uploads cached entries to the report server in the process set up as main.
 * All batch, cache and network work runs on one worker thread in submission order, so the batch
 * fields need no lock and callers only enqueue. Until setup has run, saves and broadcasts do
 * nothing and records stay in memory. Uploads of cached files start from the uploader listener's
 * flush callback.
 */
package com.cmcm.kinfoc2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.ChannelInfo;
import com.cmcm.livelock.security.AppVersion;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Report sink: records are serialised on a worker thread into a batch, the batch is saved into the
 * file cache (shared by all processes) and the main process uploads the cached files.
 */
public class KInfocManager {

    private static final String TAG = "KInfoc";

    /** Report server (placeholder host, see ServerSetting). */
    private static final String REPORT_URL = "https://report.example/livelock/kinfoc";

    private static final String CACHE_DIR = "kinfoc2";
    private static final int MAX_BATCH_ROWS = 32;
    private static final int MAX_UPLOAD_BYTES = 256 * 1024;
    private static final int MAX_CACHED_FILES = 500;
    private static final int TIMEOUT_MS = 15000;

    private static KInfocManager instance;

    /**
     * A single thread runs tasks one at a time in submission order, so record writes, saves and
     * uploads never overlap. It is a daemon, so it does not keep the VM from exiting.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "kinfoc");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Rows serialised but not yet saved. batchRows counts them, and batchPrior records that at
     * least one was reported immediately; saveBatch passes that flag to the cache with the entry.
     * They are touched only on the worker thread.
     */
    private final GrowableByteStream batch = new GrowableByteStream(4096);
    private int batchRows = 0;
    private boolean batchPrior = false;

    private Context context;
    private FileCache cache;
    private Uploader uploader;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized KInfocManager getInstance() {
        if (instance == null) {
            instance = new KInfocManager();
        }
        return instance;
    }

    /**
     * @param isMainProcess only the main process uploads
     * @param flag          passed as false by the only caller; not used
     */
    public static void init(Context context, boolean isMainProcess, boolean flag) {
        getInstance().setup(context.getApplicationContext(), isMainProcess);
    }

    private synchronized void setup(Context ctx, boolean isMainProcess) {
        // A second setup is ignored, so the first context and process role are the ones kept.
        if (cache != null) {
            return;
        }
        context = ctx;
        cache = new FileCache(new File(ctx.getFilesDir(), CACHE_DIR), true);
        // Only the main process gets an uploader; other processes only save batches and broadcast
        // upload requests.
        if (isMainProcess) {
            uploader = new Uploader(ctx, uploadListener);
            uploader.register(null, null);
        }
    }

    /**
     * The caller's thread only enqueues; the record is serialised later on the worker, so changes
     * made to it after this call can still end up in the output. Example: 31 normal rows stay in
     * memory, and the 32nd reaches MAX_BATCH_ROWS and saves the batch; an immediate row saves the
     * batch at once and also broadcasts an upload request.
     */
    public void report(final InfocRecord record, final boolean immediately) {
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        record.writeTo(batch);
                        batchRows++;
                        // The |= keeps the flag set until the batch is saved, so one immediate row
                        // marks the whole saved entry.
                        batchPrior |= immediately;
                        if (immediately || batchRows >= MAX_BATCH_ROWS) {
                            saveBatch();
                        }
                        if (immediately) {
                            requestUpload();
                        }
                    } catch (Throwable tr) {
                        Log.e(TAG, "report failed", tr);
                    }
                }
            });
        } catch (Throwable tr) {
            // A failure to enqueue is logged and not thrown back to the reporter.
            Log.e(TAG, "report failed", tr);
        }
    }

    /** Saves the records in memory and asks for an upload. Safe before init. */
    public static void flush() {
        // This can be called before init: the task then finds no cache and no context, does
        // nothing, and the records stay in memory.
        final KInfocManager manager = getInstance();
        try {
            manager.worker.execute(new Runnable() {
                @Override
                public void run() {
                    manager.saveBatch();
                    manager.requestUpload();
                }
            });
        } catch (Throwable tr) {
            Log.e(TAG, "flush failed", tr);
        }
    }

    /** Stops the upload triggers and saves the records in memory. Safe before init. */
    public static void release() {
        KInfocManager manager = getInstance();
        // This locks the same monitor as setup, so the uploader is not created and removed at the
        // same time; clearing it makes a later release skip the unregister.
        synchronized (manager) {
            if (manager.uploader != null) {
                manager.uploader.unregister();
                manager.uploader = null;
            }
        }
        // The flush is queued behind any pending report tasks, so their rows are saved too.
        flush();
    }

    // worker thread
    private void saveBatch() {
        FileCache fileCache = cache;
        // With no cache yet, or an empty batch, there is nothing to save and the rows stay in
        // memory.
        if (fileCache == null || batchRows == 0) {
            return;
        }
        fileCache.saveEntry(batchRows, batch.getBuffer(), 0, batch.size(), batchPrior);
        // Rewinding the stream and clearing the counters lets the same buffer hold the next batch.
        batch.setPosition(0);
        batchRows = 0;
        batchPrior = false;
        // Prior and normal files are trimmed separately, each group down to MAX_CACHED_FILES.
        trimCache(fileCache, true);
        trimCache(fileCache, false);
    }

    /** Sends the Uploader's trigger, which the main process listens to. Worker thread. */
    private void requestUpload() {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        // The action is the package name plus a fixed suffix, and setPackage limits delivery to
        // receivers inside this app.
        Intent intent = new Intent(ctx.getPackageName() + ".kinfc2_upload");
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    private static void trimCache(FileCache fileCache, boolean prior) {
        File[] files = fileCache.getFiles(prior);
        // Deletes from the front of the returned array until MAX_CACHED_FILES remain: with 503
        // files, i runs from 0 to 2 and three files are deleted. With 500 or fewer, the loop does
        // not run.
        for (int i = 0; i < files.length - MAX_CACHED_FILES; i++) {
            files[i].delete();
        }
    }

    /** Called by the Uploader on the main thread; the work runs on the worker. */
    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void flush() {
            try {
                // The in-memory batch is saved first, so its rows are part of this upload.
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveBatch();
                        uploadCachedFiles();
                    }
                });
            } catch (Throwable tr) {
                Log.e(TAG, "flush failed", tr);
            }
        }

        @Override
        public void upload(final String text) {
            try {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The given text is posted as UTF-8 with a row count of 0; the result is
                        // ignored, so a failed post is not tried again here.
                        byte[] body = text.getBytes(KinfocUtils.utf8Charset);
                        post(body, body.length, 0);
                    }
                });
            } catch (Throwable tr) {
                Log.e(TAG, "upload failed", tr);
            }
        }
    };

    // worker thread
    private void uploadCachedFiles() {
        FileCache fileCache = cache;
        Context ctx = context;
        // Without a cache, a context or a network connection nothing is sent, and the files stay
        // for a later flush.
        if (fileCache == null || ctx == null
                || KinfocUtils.getNetworkType(ctx) == NetworkType.NETWORK_DISCONNECTED) {
            return;
        }
        GrowableByteStream payload = new GrowableByteStream(8192);
        ArrayList<File> sent = new ArrayList<File>();
        int rows = 0;
        // Pass 0 reads the prior files and pass 1 the others, so immediate entries take the space
        // first.
        for (int pass = 0; pass < 2; pass++) {
            for (File file : fileCache.getFiles(pass == 0)) {
                // The size limit is checked before each file, so the payload can pass
                // MAX_UPLOAD_BYTES by one entry: at 250 KB, a 20 KB entry still goes in, giving
                // 270 KB. The break only leaves the current pass; pass 1 then stops at its first
                // file.
                if (payload.size() >= MAX_UPLOAD_BYTES) {
                    break;
                }
                GrowableByteStream entry = new GrowableByteStream(1024);
                int count = fileCache.readEntryCount(file, entry);
                // An entry that yields no rows is deleted instead of being sent.
                if (count <= 0) {
                    file.delete();
                    continue;
                }
                payload.append(entry);
                rows += count;
                sent.add(file);
            }
        }
        // Files are deleted only after a 2xx reply; after any failure they stay cached and go out
        // with a later upload.
        if (rows > 0 && post(payload.getBuffer(), payload.size(), rows)) {
            KinfocUtils.deleteFiles(sent);
        }
    }

    // worker thread
    private boolean post(byte[] body, int length, int rows) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.resolve(REPORT_URL)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Headers carry the row count and client details; X-Aid is added only when an Android
            // id is available.
            connection.setRequestProperty("X-Rows", Integer.toString(rows));
            connection.setRequestProperty("X-Channel", ChannelInfo.getChannelString());
            connection.setRequestProperty("X-Version", AppVersion.getVersionName());
            connection.setRequestProperty("X-Network", KinfocUtils.getNetworkType(context).name());
            String androidId = ActivityLauncher.getAndroidId();
            if (androidId != null) {
                connection.setRequestProperty("X-Aid", androidId);
            }
            // The stream is fixed to length bytes, and only that prefix of body is written, since
            // the growable buffer can be larger than its content.
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body, 0, length);
            } finally {
                KinfocUtils.closeQuietly(out);
            }
            int code = connection.getResponseCode();
            // Any 2xx code counts as success; any other code, or any exception above, returns
            // false.
            return code >= 200 && code < 300;
        } catch (Throwable tr) {
            Log.w(TAG, "upload failed: " + tr);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
