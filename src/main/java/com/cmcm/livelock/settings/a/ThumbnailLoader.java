package com.cmcm.livelock.settings.a;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.android.volley.extra.BitmapLruCache;

import d.b_2;
import d.c.e;
import d.g_2;

import java.util.List;

public class ThumbnailLoader {
    private final MediaMetadataRetriever retriever;
    private final BitmapLruCache          cache;
    private final d.i.b_2                 subscriptions;

    {
        // Capacity works out to 6 * 1024 * 1024 = 6291456.
        cache = new BitmapLruCache(6 * 1024 * 1024);
        retriever = new MediaMetadataRetriever();
        subscriptions = new d.i.b_2();
    }

    public void setVideoSource(String path) {
        // Must be called before loadThumbnails, which reads frames from this retriever.
        retriever.setDataSource(path);
    }

    public boolean hasVideoTrack() {
        return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
    }

    // timestamps are frame times in microseconds
    public b_2<Thumbnail> loadThumbnails(List<String> timestamps) {
        // Each timestamp must be a decimal string, since Long.valueOf throws NumberFormatException
        // otherwise.
        return b_2.a(timestamps)
                .c(new e<String, b_2<Thumbnail>>() {
                    @Override
                    public b_2<Thumbnail> a(String timestamp) {
                        // On a cache hit the retriever is not touched at all.
                        if (cache.a(timestamp) != null) {
                            Thumbnail thumbnail = new Thumbnail();
                            // Integer division truncates, so "2500000" microseconds gives timeSec
                            // 2.
                            thumbnail.timeSec = (int) (Long.valueOf(timestamp) / 1000000L);
                            thumbnail.bitmap = cache.a(timestamp);
                            return b_2.b(thumbnail);
                        }

                        Bitmap frame = retriever.getFrameAtTime(Long.valueOf(timestamp), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // A missing frame still emits a Thumbnail, with bitmap left null, so that
                        // timestamp is not dropped.
                        if (frame == null) {
                            Thumbnail thumbnail = new Thumbnail();
                            thumbnail.timeSec = (int) (Long.valueOf(timestamp) / 1000000L);
                            return b_2.b(thumbnail);
                        }

                        // Always 128x128, whatever the frame's aspect ratio; the full frame is
                        // recycled only after this copy exists.
                        Bitmap thumbnail = Bitmap.createScaledBitmap(frame, 128, 128, true);
                        cache.b(timestamp, thumbnail);
                        frame.recycle();

                        Thumbnail result = new Thumbnail();
                        result.timeSec = (int) (Long.valueOf(timestamp) / 1000000L);
                        result.bitmap = thumbnail;
                        return b_2.b(result);
                    }
                })
                .b(d.g.a_2.a());
    }

    public static class Thumbnail {
        public Bitmap bitmap;
        public int    timeSec;
    }

    public void addSubscription(g_2 s) {
        subscriptions.a();
        subscriptions.a(s);
    }
}
