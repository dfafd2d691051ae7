/*
 * Stand-in for the vendor's Volley add-on (com.android.volley.extra): the app-wide holder of one
 * Volley RequestQueue and an image loader. http(s) images go through Volley's ImageLoader; files,
 * "file://", "content://" and "/android_asset/" paths, resource URIs and app icons (see g) are
 * decoded on a worker thread. Results reach the caller on the main thread; decoded bitmaps are kept
 * in one memory cache.
 */
package com.android.volley.extra;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class h {

    /** Result of an image load: a(Bitmap) on success, a(Throwable) on failure. */
    public interface a_2 {
        void a(Bitmap bitmap);

        void a(Throwable error);
    }

    private static final String TAG = "VolleyExtra";
    private static final String ASSET_PREFIX = "/android_asset/";

    private static h instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newFixedThreadPool(2);
    private final BitmapLruCache cache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
    /** The URL each view was last given, so a late result for an older URL is dropped. */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<>();
    private RequestQueue queue;
    private ImageLoader imageLoader;

    private h(Context context) {
        this.context = context;
    }

    public static synchronized h a(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new h(app != null ? app : context);
        }
        return instance;
    }

    /** Empties the bitmap memory cache, if the holder exists. */
    public static void e() {
        h holder;
        synchronized (h.class) {
            holder = instance;
        }
        if (holder != null) {
            holder.d();
        }
    }

    public synchronized RequestQueue c() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    /** Empties the bitmap memory cache. */
    public void d() {
        cache.evictAll();
    }

    /** Shows the image at url in the view, decoded to about the view's size. */
    public void a(ImageView view, String url) {
        a(view, url, view.getWidth(), view.getHeight());
    }

    public void a(final ImageView view, final String url, int maxWidth, int maxHeight) {
        viewUrls.put(view, url);
        a(url, maxWidth, maxHeight, view.getScaleType(), new a_2() {
            @Override
            public void a(Bitmap bitmap) {
                if (TextUtils.equals(url, viewUrls.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void a(Throwable error) {
                Log.w(TAG, "image load failed: " + url + ": " + error);
            }
        });
    }

    /**
     * Loads the image at url, scaled down to about maxWidth x maxHeight (0: no bound). The
     * listener is called on the main thread; a cached image is delivered at once.
     */
    public void a(final String url, final int maxWidth, final int maxHeight,
                  final ImageView.ScaleType scaleType, final a_2 listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    a(url, maxWidth, maxHeight, scaleType, listener);
                }
            });
            return;
        }
        if (TextUtils.isEmpty(url)) {
            listener.a(new IllegalArgumentException("empty image url"));
            return;
        }
        if (isNetwork(url)) {
            loader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The first, immediate call carries no bitmap when the image is not cached.
                    if (response.getBitmap() != null) {
                        listener.a(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.a(error);
                }
            }, maxWidth, maxHeight, scaleType);
            return;
        }
        final String key = localKey(url, maxWidth, maxHeight);
        Bitmap cached = cache.getBitmap(key);
        if (cached != null) {
            listener.a(cached);
            return;
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Throwable failure;
                try {
                    final Bitmap bitmap = decodeLocal(url, maxWidth, maxHeight);
                    cache.putBitmap(key, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(bitmap);
                        }
                    });
                    return;
                } catch (Exception | OutOfMemoryError e) {
                    failure = e;
                }
                final Throwable error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(error);
                    }
                });
            }
        });
    }

    private synchronized ImageLoader loader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(c(), cache);
        }
        return imageLoader;
    }

    private static boolean isNetwork(String url) {
        return url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8);
    }

    /** A file's key carries its modification time, so a rewritten file is decoded again. */
    private static String localKey(String url, int maxWidth, int maxHeight) {
        String path = localPath(url);
        long modified = path != null ? new File(path).lastModified() : 0;
        return "local#" + maxWidth + "#" + maxHeight + "#" + modified + "#" + url;
    }

    /** The file-system path of a plain path or a "file://" URI, else null. */
    private static String localPath(String url) {
        if (url.startsWith("/")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
    }

    private Bitmap decodeLocal(String url, int maxWidth, int maxHeight) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (g.SCHEME_PACKAGE.equals(scheme)) {
            try {
                return toBitmap(context.getPackageManager().getApplicationIcon(uri.getSchemeSpecificPart()));
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                throw new IOException("no such package: " + uri.getSchemeSpecificPart(), e);
            }
        }
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            String packageName = uri.getAuthority();
            Resources resources;
            try {
                resources = context.getPackageName().equals(packageName) ? context.getResources()
                        : context.getPackageManager().getResourcesForApplication(packageName);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                throw new IOException("no such package: " + packageName, e);
            }
            return toBitmap(resources.getDrawable(Integer.parseInt(uri.getLastPathSegment()), null));
        }
        byte[] data = readAll(open(url, uri));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        return bitmap;
    }

    private InputStream open(String url, Uri uri) throws IOException {
        String path = localPath(url);
        if (path == null) {
            return context.getContentResolver().openInputStream(uri);
        }
        if (path.startsWith(ASSET_PREFIX)) {
            return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        return new FileInputStream(path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The largest power of two that keeps the image at least as large as the given bounds. */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int size = 1;
        if (maxWidth <= 0 && maxHeight <= 0) {
            return size;
        }
        while ((maxWidth <= 0 || width / (size * 2) >= maxWidth)
                && (maxHeight <= 0 || height / (size * 2) >= maxHeight)) {
            size *= 2;
        }
        return size;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
