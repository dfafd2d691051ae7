/*
 * Keeps at most one download per URL in a map guarded by its own lock, wraps each DownloadTask in
 * a DownloadFuture, and sends it to a cached thread pool or to a single-thread queue. The task's
 * callbacks forward to the caller's DownloadCallback and drop the map entry on success, error or
 * completion. cancel, cancelAll and cancelByTag take entries out of the map under the lock, then
 * cancel them and call onCancel outside it.
 */
package com.cmcm.livelock.download.core;

import android.support.annotation.NonNull;

import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file downloads (DownloadTask), one per URL. Downloads a user waits for run at once on their
 * own thread; background downloads run one after another. Callbacks come on the download thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one map and one
     * pair of executors.
     */
    private static DownloadManager instance;

    /**
     * Reuses idle threads and starts a new one when none is free, so an immediate download never
     * waits behind another.
     */
    private final ExecutorService immediateExecutor = Executors.newCachedThreadPool();
    /**
     * One worker thread, so queued downloads run one at a time in the order they were submitted.
     */
    private final ExecutorService queueExecutor = Executors.newSingleThreadExecutor();
    /**
     * Maps url to its live entry and is guarded by synchronizing on the map itself. An entry stays
     * until its download succeeds, fails, completes or is cancelled.
     */
    private final Map<String, Entry> tasks = new HashMap<>();

    public interface TaskCallback {
        void onStarted();

        void onProgress(int progress);

        void onSuccess(@NonNull ApiError apiError);

        void onError(@NonNull ApiError apiError);
    }

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(@NonNull ApiError apiError);

        void onError(@NonNull ApiError apiError);

        void onCancel();
    }

    private static class Entry {
        final String tag;
        final DownloadCallback callback;
        /**
         * Set before the entry is put in the map, so any entry that cancelEntry gets from the map
         * has a future.
         */
        DownloadFuture future;

        Entry(String tag, DownloadCallback callback) {
            this.tag = tag;
            this.callback = callback;
        }
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * Downloads url to localPath, checking md5 when given. A download already running for the
     * same url is cancelled and replaced.
     */
    public void download(final String url, String md5, boolean immediate, String tag, String localPath,
                         final DownloadCallback callback) {
        // A download already running for this url gets onCancel on its own callback before the new
        // entry takes its place.
        cancel(url);
        final Entry entry = new Entry(tag, callback);
        DownloadTask task = new DownloadTask(tag, url, md5, localPath, new TaskCallback() {
            @Override
            public void onStarted() {
                LogUtil.info(TAG, "started " + url);
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(@NonNull ApiError apiError) {
                remove(url, entry);
                if (callback != null) {
                    callback.onSuccess(apiError);
                }
            }

            @Override
            public void onError(@NonNull ApiError apiError) {
                remove(url, entry);
                if (callback != null) {
                    callback.onError(apiError);
                }
            }
        }, new DownloadTask.DownloadListener() {
            @Override
            public void onComplete() {
                remove(url, entry);
            }
        });
        // The future must exist before the put below, since a cancel from another thread may take
        // the entry as soon as it is in the map.
        entry.future = new DownloadFuture(task);
        synchronized (tasks) {
            tasks.put(url, entry);
        }
        if (immediate) {
            immediateExecutor.execute(entry.future);
        } else {
            queueExecutor.execute(entry.future);
        }
    }

    /**
     * Removes the entry only while the map still holds that very entry. Example: A for a url is
     * replaced by B; A's late onError must not drop B.
     */
    private void remove(String url, Entry entry) {
        synchronized (tasks) {
            if (tasks.get(url) == entry) {
                tasks.remove(url);
            }
        }
    }

    public void cancel(String url) {
        Entry entry;
        synchronized (tasks) {
            entry = tasks.remove(url);
        }
        cancelEntry(entry);
    }

    public void cancelAll() {
        List<Entry> canceled;
        synchronized (tasks) {
            // Copies and clears under the lock, then cancels outside it, so user callbacks never
            // run while the map is locked.
            canceled = new ArrayList<>(tasks.values());
            tasks.clear();
        }
        for (Entry entry : canceled) {
            cancelEntry(entry);
        }
    }

    public void cancelByTag(String tag) {
        List<Entry> canceled = new ArrayList<>();
        synchronized (tasks) {
            // Loops over a copy because removing from the map while iterating it directly would
            // throw ConcurrentModificationException. A null tag matches nothing.
            for (Map.Entry<String, Entry> item : new ArrayList<>(tasks.entrySet())) {
                if (tag != null && tag.equals(item.getValue().tag)) {
                    canceled.add(tasks.remove(item.getKey()));
                }
            }
        }
        for (Entry entry : canceled) {
            cancelEntry(entry);
        }
    }

    /**
     * Queued and running downloads under the tag.
     */
    public int getRunningCount(String tag) {
        int count = 0;
        synchronized (tasks) {
            for (Entry entry : tasks.values()) {
                // A null tag counts nothing and returns 0.
                if (tag != null && tag.equals(entry.tag)) {
                    count++;
                }
            }
        }
        return count;
    }

    private void cancelEntry(Entry entry) {
        if (entry != null) {
            // Only entries already taken out of the map reach here, so each cancellation calls
            // onCancel at most once per entry.
            entry.future.cancel(false);
            if (entry.callback != null) {
                entry.callback.onCancel();
            }
        }
    }
}
