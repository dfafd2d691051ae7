/*
 * Extracts video frames at given microsecond times, shrinks them to 128x128 thumbnails and caches
 * them by timestamp string. setVideoSource must be called first, since hasVideoTrack and
 * loadThumbnails both read the one shared MediaMetadataRetriever. loadThumbnails returns a cold
 * Observable that does its work on the io scheduler. Callers hand its Subscription to
 * addSubscription, so starting a new load cancels the one before it.
 */
package com.cmcm.livelock.settings.a;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.android.volley.extra.BitmapLruCache;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

public class ThumbnailLoader {
    private final MediaMetadataRetriever retriever;
    private final BitmapLruCache          cache;
    private final CompositeSubscription   subscriptions;

    {
        cache = new BitmapLruCache(6 * 1024 * 1024);
        retriever = new MediaMetadataRetriever();
        subscriptions = new CompositeSubscription();
    }

    public void setVideoSource(String path) {
        retriever.setDataSource(path);
    }

    public boolean hasVideoTrack() {
        return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
    }

    // timestamps are frame times in microseconds
    public Observable<Thumbnail> loadThumbnails(List<String> timestamps) {
        return Observable.from(timestamps)
                .concatMap(new Func1<String, Observable<Thumbnail>>() {
                    @Override
                    public Observable<Thumbnail> call(String timestamp) {
                        if (cache.getBitmap(timestamp) != null) {
                            Thumbnail thumbnail = new Thumbnail();
                            // Converts microseconds to whole seconds, truncated: "2500000" gives
                            // 2. A non-numeric string throws NumberFormatException, which ends the
                            // stream with onError.
                            thumbnail.timeSec = (int) (Long.valueOf(timestamp) / 1000000L);
                            thumbnail.bitmap = cache.getBitmap(timestamp);
                            return Observable.just(thumbnail);
                        }

                        Bitmap frame = retriever.getFrameAtTime(Long.valueOf(timestamp), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // When no frame exists at that time, the Thumbnail's bitmap stays null and
                        // the stream goes on.
                        if (frame == null) {
                            Thumbnail thumbnail = new Thumbnail();
                            thumbnail.timeSec = (int) (Long.valueOf(timestamp) / 1000000L);
                            return Observable.just(thumbnail);
                        }

                        Bitmap thumbnail = Bitmap.createScaledBitmap(frame, 128, 128, true);
                        cache.putBitmap(timestamp, thumbnail);
                        // The full-size frame is recycled only after scaling; the cache keeps the
                        // scaled copy.
                        frame.recycle();

                        Thumbnail result = new Thumbnail();
                        result.timeSec = (int) (Long.valueOf(timestamp) / 1000000L);
                        result.bitmap = thumbnail;
                        return Observable.just(result);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public static class Thumbnail {
        public Bitmap bitmap;
        public int    timeSec;
    }

    public void addSubscription(Subscription s) {
        // clear() unsubscribes and drops any earlier subscription, so only the most recent load
        // keeps running.
        subscriptions.clear();
        subscriptions.add(s);
    }
}
