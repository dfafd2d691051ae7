/*
 * Keeps an in-memory list of emotions, backed by a database and refreshed from a paged network
 * listing at most once every six hours. loadEmotions first gives the listener any cached copy. It
 * then either fetches page 1 or, when the cache is empty, reads the database and falls back to the
 * network if that is empty too. Each network page goes through handleResponse, which compares the
 * server version and total with the stored ones, appends the items and requests the next page
 * until all pages are in. The full list is then sorted, saved to the database and delivered, with
 * currentPage and totalCount shared as paging state across these calls.
 */
package com.cmcm.livelock.download;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.android.volley.extra.h;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.livelock.bean.Emotion;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.download.core.StickerListRequest;
import com.cmcm.livelock.download.core.StickerListRequest.StickerListResult;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EmotionLoaderManager {

    /**
     * Six hours, compared in shouldRefresh against the time of the last network refresh stored in
     * settings.
     */
    private final static long CACHE_TTL_MILLIS = TimeUnit.HOURS.toMillis(6);
    private final Object lock = new Object();
    private RequestQueue requestQueue;
    private int totalCount;
    private int currentPage;
    private Handler mainHandler;
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static EmotionLoaderManager INSTANCE = new EmotionLoaderManager();

    private List<Emotion> emotions;

    public static EmotionLoaderManager getInstance() {
        return INSTANCE;
    }

    private EmotionLoaderManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        emotions = Collections.synchronizedList(new ArrayList<Emotion>());
        requestQueue = h.a(App.getInstance()).c();
    }

    public interface OnEmotionsLoadedListener {
        void onEmotionsLoaded(List<Emotion> emotions);
    }

    /**
     * Stores the current time as soon as it returns true, before any request runs, so a failed
     * fetch still blocks another refresh for six hours.
     */
    private boolean shouldRefresh() {
        LockerSettings settings = LockerSettings.getInstance();
        long lastTime = settings.getEmotionLastTimeFromNet();
        long now = System.currentTimeMillis();
        boolean result = (now - lastTime) >= CACHE_TTL_MILLIS;
        if (result) {
            settings.setEmotionLastTimeFromNet(now);
        }
        return result;
    }

    /**
     * The listener can be called twice: first with the cached copy, then again when a network
     * refresh finishes or fails. When no refresh is due and the cache holds data, only the cached
     * copy is delivered.
     */
    public void loadEmotions(OnEmotionsLoadedListener listener) {
        List<Emotion> emotions = getCachedEmotions();
        if (emotions != null && listener != null) {
            listener.onEmotionsLoaded(emotions);
        }

        if (shouldRefresh()) {
            resetPaging();
            requestEmotions(listener, 1);
        } else if (emotions == null) {
            loadFromDatabase(listener);
        }
    }

    /**
     * Returns a copy, so callers can keep it while the cache is cleared or appended; an empty
     * cache yields null rather than an empty list.
     */
    @Nullable
    private List<Emotion> getCachedEmotions() {
        synchronized (lock) {
            if (emotions != null && !emotions.isEmpty()) {
                return new ArrayList<>(emotions);
            }
        }
        return null;
    }

    /**
     * The query is posted to BackgroundThread and its result is handled on the main looper; a null
     * or empty result starts a network load from page 1 instead.
     */
    private void loadFromDatabase(final OnEmotionsLoadedListener listener) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final List<Emotion> list = DaoFactory.getEmotionDao(App.getInstance()).findAll();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null || list.isEmpty()) {
                            resetPaging();
                            requestEmotions(listener, 1);
                        } else {
                            clearEmotions();
                            appendEmotions(list);
                            if (listener != null) {
                                listener.onEmotionsLoaded(getCachedEmotions());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The page size of 20 here matches the 20.0F divisor in updatePageCount and getMaxPages.
     */
    private void requestEmotions(final OnEmotionsLoadedListener listener, final int page) {
        StickerListRequest request = new StickerListRequest(MarketUrls.getEmoticonListUrl(20, page),
                new Response.Listener<StickerListResult>() {
                    @Override
                    public void onResponse(StickerListResult result) {
                        SystemInfoLogger.writeLog("EmotionLoaderManager", "onResponse result:" + (result.items == null ? 0 : result.items.size()));
                        handleResponse(result, page, listener);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // On failure the listener gets whatever is cached, which is null if the cache is
                // empty.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SystemInfoLogger.writeLog("EmotionLoaderManager", "onErrorResponse volleyError:" + (volleyError == null ? null : volleyError.toString()));
                        List<Emotion> list = getCachedEmotions();
                        if (listener != null) {
                            listener.onEmotionsLoaded(list);
                        }
                    }
                });
            }
        });
        // Uses a 10 s initial timeout, 3 retries and backoff multiplier 1, so each retry doubles
        // the timeout: 10, 20, 40, then 80 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1f));
        requestQueue.add(request);
    }

    private void handleResponse(StickerListResult result, int page, OnEmotionsLoadedListener listener) {
        LockerSettings settings = LockerSettings.getInstance();
        List<Emotion> items = result.items;
        // An empty page ends loading with a null result and leaves the cache, database and paging
        // state unchanged.
        if (items == null || items.isEmpty()) {
            if (listener != null) {
                listener.onEmotionsLoaded(null);
            }
            return;
        }

        long localVersion = settings.getEmotionVersion();
        long respVersion = result.version;

        // totalCount still holds the value loaded by resetPaging or set by the previous page, so
        // this captures the earlier total for comparison.
        int localTotal = totalCount;
        saveTotalCount(result.counts);
        totalCount = result.counts;

        if (page == 1) {
            // Page 1 rebuilds the cache when the version or total changed or the cache is empty;
            // otherwise loading stops here with no further listener call.
            if (localVersion != respVersion || localTotal != totalCount || emotions == null || emotions.isEmpty()) {
                settings.setEmotionVersion(respVersion);
                clearEmotions();
                clearDatabase();
            } else {
                return;
            }
        } else {
            // A version change partway through paging makes the earlier pages stale, so paging
            // restarts at page 1, where the version mismatch forces a rebuild.
            if (localVersion != respVersion) {
                resetPaging();
                requestEmotions(listener, 1);
                return;
            }
        }

        appendEmotions(items);
        // Example: with a total of 45, the cache holds 20 items after page 1, giving currentPage
        // 2. After page 3 it holds 45, giving currentPage 4, which is past the 3 pages getMaxPages
        // reports, so sorting and saving follow.
        updatePageCount();
        if (hasMorePages()) {
            requestEmotions(listener, currentPage);
        } else {
            // Sorts by Emotion's natural ordering.
            sortEmotions();
            List<Emotion> list = getCachedEmotions();
            saveToDatabase(list);
            if (listener != null) {
                listener.onEmotionsLoaded(list);
            }
        }
    }

    private void sortEmotions() {
        synchronized (lock) {
            if (emotions != null) {
                Collections.sort(emotions);
            }
        }
    }

    private void appendEmotions(List<Emotion> list) {
        synchronized (lock) {
            if (emotions == null) {
                emotions = Collections.synchronizedList(new ArrayList<Emotion>());
            }
            if (list != null) {
                emotions.addAll(list);
            }
        }
    }

    private void clearEmotions() {
        synchronized (lock) {
            if (emotions != null) {
                emotions.clear();
            }
        }
    }

    private void saveToDatabase(List<Emotion> list) {
        if (list != null && !list.isEmpty()) {
            // The background task gets its own copy, separate from the caller's list.
            final List<Emotion> copy = new ArrayList<>(list);
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    DaoFactory.getEmotionDao(App.getInstance()).saveAll(copy);
                }
            });
        }
    }

    private void clearDatabase() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                DaoFactory.getEmotionDao(App.getInstance()).deleteAll();
            }
        });
    }

    /**
     * Reloads totalCount from settings, where each handled response saves its total.
     */
    public void resetPaging() {
        currentPage = 1;
        totalCount = getStoredTotal();
    }

    private void updatePageCount() {
        synchronized (lock) {
            if (emotions == null) {
                currentPage = 1;
            } else {
                // The next page comes from how many items are cached, not from a counter:
                // ceil(size / 20) + 1.
                currentPage = (int) Math.ceil(emotions.size() / 20.0F) + 1;
            }
        }
    }

    public boolean hasMorePages() {
        int totalPages = getMaxPages();
        return currentPage <= totalPages;
    }

    private int getMaxPages() {
        // A total of zero or less yields -1, so hasMorePages is false for any page. Example: 41
        // items gives ceil(2.05) = 3 pages.
        return totalCount > 0 ? (int) Math.ceil(totalCount / 20.0F) : -1;
    }

    private int getStoredTotal() {
        return LockerSettings.getInstance().getEmotionTotal();
    }

    private void saveTotalCount(int total) {
        LockerSettings.getInstance().setEmotionTotal(total);
    }
}
