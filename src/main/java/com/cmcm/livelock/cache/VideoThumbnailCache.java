/*
 * Looks up a video's thumbnail file through MediaStore off the main thread, asks the platform to
 * generate one when none is found, and reports the path back on the main thread. A per-video
 * running flag, guarded by a lock, rejects a second request for the same id until the first
 * finishes. In each of the three outcomes of a background load, the flag is cleared on the main
 * thread just before the callback runs. Found paths are also stored in a concurrent map that
 * callers read through getThumbnailPaths.
 */
package com.cmcm.livelock.cache;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.device.MainThreadRunner;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.FileUtil;
import com.cmcm.livelock.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Desc: 视频缩略图路径的异步加载与缓存
 */

public class VideoThumbnailCache {
    private static VideoThumbnailCache instance;

    private VideoThumbnailCache() {
    }

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized VideoThumbnailCache getInstance() {
        if (instance == null) {
            instance = new VideoThumbnailCache();
        }
        return instance;
    }


    /**
     * Used as a set of video ids with a load in progress. The stored value is the id itself, and
     * only its presence matters.
     */
    private SparseArray<Integer> taskFlags = new SparseArray<>();
    private ConcurrentHashMap<Integer, String> thumbnailPaths = new ConcurrentHashMap<>();

    /**
     * Guards taskFlags, because SparseArray is not thread-safe and flags are set on the calling
     * thread but cleared on the main thread.
     */
    private final Object lock = new Object();

    private boolean isRunning(int videoId) {
        synchronized (lock) {
            return taskFlags.get(videoId) != null;
        }
    }

    private void markRunning(int videoId) {
        synchronized (lock) {
            taskFlags.put(videoId, videoId);
        }
    }

    /**
     * Clearing an id that is not marked as running has no effect.
     */
    public void markDone(int videoId) {
        synchronized (lock) {
            taskFlags.remove(videoId);
        }
    }


    public interface ThumbnailCallback {
        void onLoaded(String path);

        void onFailed(String reason);
    }


    /**
     * A duplicate request fails at once, with the callback running on the calling thread. An
     * accepted request reports its result on the main thread instead.
     */
    public void loadThumbnail(final Context context, final int videoId, final ThumbnailCallback callback) {
        if (isRunning(videoId)) {
            callback.onFailed("already running task");
            return;
        } else {
            markRunning(videoId);
        }


        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final String path = queryThumbnailPath(context, videoId);
                if (!TextUtils.isEmpty(path)) {
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoThumbnailCache.this.markDone(videoId);
                            //返回地址
                            thumbnailPaths.put(videoId, path);
                            callback.onLoaded(path);
                        }
                    });


                } else {
                    //缓存失败 ，开始生成缩略图
                    final Bitmap bitmap = createThumbnail(videoId);
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    final String retryPath = queryThumbnailPath(context, videoId);
                    if (!TextUtils.isEmpty(retryPath)) {
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoThumbnailCache.this.markDone(videoId);
                                //返回地址
                                thumbnailPaths.put(videoId, retryPath);
                                callback.onLoaded(retryPath);
                            }
                        });

                    } else {
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoThumbnailCache.this.markDone(videoId);
                                callback.onFailed("load failed");
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Returns the DATA column of the first thumbnail row for the id. It returns null when there is
     * no row, the path is empty, the file is missing or the query throws, and it closes the cursor
     * whenever one was returned.
     */
    private String queryThumbnailPath(Context context, int videoId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    VideoMediaStoreActivity.projection, MediaStore.Video.Thumbnails.VIDEO_ID + " = "
                            + videoId,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor
                        .getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                String path = cursor.getString(index);
                if (!TextUtils.isEmpty(path)) {
                    if (FileUtil.fileExists(path)) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtil.info("VideoMediaStoreActivity", "close cursor failed");
            }


        }
        return null;
    }

    private Bitmap createThumbnail(int videoId) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // RGB_565 with dithering off keeps the decoded bitmap at two bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(App.getAppContext().getContentResolver(), videoId,
                MediaStore.Video.Thumbnails.MINI_KIND, options);

        return bitmap;
    }

    /**
     * Returns the live map rather than a copy, so callers see later additions.
     */
    public Map<Integer, String> getThumbnailPaths() {
        return thumbnailPaths;
    }

}
