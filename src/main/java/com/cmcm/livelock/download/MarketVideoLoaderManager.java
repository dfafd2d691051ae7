/*
 * Keeps a paged list of market videos for one category at a time, held in an in-memory map keyed
 * by category id and mirrored in a database table. loadCategory is the entry point. When the
 * paging position is zero, it reads the database on a background thread, delivers any rows, then
 * requests page 1 from the network; later calls request the next page. Network results are written
 * to the database on the background thread, then appended to the cache and delivered through the
 * main-thread handler. A saved item count per category and a saved content version, both in
 * ContentSettings, decide whether cached data is reused or thrown away.
 */
package com.cmcm.livelock.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.download.core.VideoListRequest;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按分类获取市场视频，缓存在内存和数据库中
 */
public class MarketVideoLoaderManager {
    private RequestQueue volleyQueue;
    private Context context = App.getInstance();
    private Handler mainHandler;
    /**
     * Category whose paging state is tracked; switching to another id resets currentPage and
     * totalCount.
     */
    private int categoryId;
    /**
     * Synchronized because the background thread reads it while main-thread runnables append to
     * it.
     */
    private Map<Integer, List<VideoInfo>> cache;
    /**
     * Number of 20-item pages currently in the cache; 0 means nothing is loaded yet, so the next
     * load starts from the database.
     */
    private int currentPage;
    /**
     * Item total reported by the server for the current category, or -1 when none was saved.
     */
    private int totalCount;

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialization makes that one-time and thread-safe.
     */
    private static class Holder {
        private static final MarketVideoLoaderManager instance = new MarketVideoLoaderManager();
    }

    public static MarketVideoLoaderManager getInstance() {
        return Holder.instance;
    }

    private MarketVideoLoaderManager() {
        cache = Collections.synchronizedMap(new HashMap<Integer, List<VideoInfo>>());
        volleyQueue = com.android.volley.extra.h.a(context).c();
        // Runs cache changes and callback delivery on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * totalCount is restored from the count saved by the last response, so hasNextPage can answer
     * before any network call.
     */
    public void resetForCategory(int categoryId) {
        currentPage = 0;
        totalCount = loadSavedPage(categoryId);
    }

    public VideoInfo findVideoInfo(String videoId) {
        return DaoFactory.getMarketVideoInfoDao(context).getVideoInfo(videoId);
    }

    /**
     * A category change resets paging before dispatch, so the counters of two categories are never
     * mixed.
     */
    public void loadCategory(ListCallback callback, int categoryId) {
        if (this.categoryId != categoryId) {
            this.categoryId = categoryId;
            resetForCategory(categoryId);
        }

        dispatchLoad(callback, categoryId);
    }

    /**
     * nextPage is used only when currentPage is nonzero; currentPage 2 requests page 3.
     */
    private synchronized void dispatchLoad(ListCallback callback, final int categoryId) {
        int nextPage = currentPage + 1;
        if (currentPage == 0) {
            loadFromDatabase(callback, categoryId);
        } else {
            loadFromNetwork(callback, categoryId, nextPage);
        }
    }

    /**
     * Passes out a copy, so the callback never holds the live cache list. currentPage becomes the
     * ceiling of size/20: 45 items give 2 full pages with remainder 5, so currentPage is 3. With
     * no cached list the callback still runs with null and currentPage is left unchanged.
     */
    private void deliverCached(final ListCallback callback, int categoryId) {
        List<VideoInfo> cached = null;
        int totalPage;
        if (cache != null && !cache.isEmpty()) {
            List<VideoInfo> videos = cache.get(categoryId);
            if (videos != null) {
                cached = new ArrayList<VideoInfo>(videos);
                totalPage = cached.size() / 20;
                currentPage = (cached.size() % 20 == 0) ? totalPage : (totalPage + 1);
            }
        }

        if (callback != null) {
            callback.onLoaded(cached);
        }
    }

    private void loadFromDatabase(final ListCallback callback, final int categoryId) {

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final List<VideoInfo> videoInfoList = DaoFactory.getMarketVideoInfoDao(context).findDataByCategoryId(categoryId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        LogUtil.info("MarketVideoLoaderManager", "getFromDatabaseByCategory -> videoInfoList:" + (videoInfoList == null ? null : videoInfoList.size()));
                        // A null or empty database result skips delivery, but the network load
                        // below runs in both cases, so one loadCategory call can reach the
                        // callback twice.
                        if (videoInfoList != null && !videoInfoList.isEmpty()) {
                            clearCategory(categoryId);
                            appendToCache(videoInfoList, categoryId);
                            deliverCached(callback, categoryId);
                        }
                        loadFromNetwork(callback, categoryId, 1);
                    }
                });
            }
        });
    }


    /**
     * Ceiling of totalCount/20, or -1 when the count is unknown or zero; 41 items give 2 plus 1,
     * so 3 pages. With -1, hasNextPage is false, because currentPage is never negative.
     */
    private int getTotalPage2() {
        int totalPage = -1;
        if (totalCount > 0) {
            totalPage = totalCount / 20;
            if (totalCount % 20 != 0) {
                totalPage++;
            }
        }
        return totalPage;
    }

    public boolean hasNextPage(int categoryId) {
        if (this.categoryId != categoryId) {
            this.categoryId = categoryId;
            resetForCategory(categoryId);
        }

        int page = currentPage;
        LogUtil.info("MarketVideoLoaderManager", "currentPage:" + page + " getTotalPage():" + getTotalPage2());
        return page < getTotalPage2();
    }


    /**
     * Always asks for 20 items per page, the same page size deliverCached and getTotalPage2 divide
     * by.
     */
    private void loadFromNetwork(final ListCallback callback, final int categoryId, final int page) {
        String url = MarketUrls.getCategoryVideoUrl(categoryId, 20, page);
        LogUtil.info("MarketVideoLoaderManager", "getFromNetworkByCategory url = " + url);
        VideoListRequest request = new VideoListRequest(new Response.Listener<VideoListRequest.VideoListResult>() {
            @Override
            public void onResponse(final VideoListRequest.VideoListResult result) {
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The saved count is read before savePage overwrites it, so the first-page
                        // check can compare the old and new totals.
                        int oldTotalNum = loadSavedPage(categoryId);
                        savePage(categoryId, result.counts);
                        totalCount = result.counts;
                        // Copied so the database write and the later main-thread append work on
                        // the same fixed list.
                        final List<VideoInfo> snapshot = result.items == null ? null : new ArrayList<>(result.items);
                        SystemInfoLogger.writeLog("MarketVideoLoaderManager", "onResponse -- getFromNetworkByCategory -> result:" + (snapshot == null ? 0 : snapshot.size()));
                        LogUtil.info("MarketVideoLoaderManager", " =====  getFromNetworkByCategory currentPage:" + page);
                        if (page == 1) {
                            List<VideoInfo> cachedItems = null;
                            if (!cache.isEmpty()) {
                                cachedItems = cache.get(categoryId);
                            }
                            // 第一页：版本和总数未变且已有缓存时直接返回缓存
                            if (result.version == getLastRefreshTime() && (oldTotalNum == -1 || result.counts == oldTotalNum)) {
                                // A matching version with no saved count (-1) also counts as
                                // unchanged. If the cache is empty despite the match, the version
                                // is stored again and the fresh items fall through to be saved and
                                // appended.
                                if (cachedItems == null || cachedItems.isEmpty()) {
                                    saveLastRefreshTime(result.version);
                                    clearCache();
                                } else {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            deliverCached(callback, categoryId);
                                        }
                                    });
                                    // Returning here skips the database save, so a first page that
                                    // matches the cache changes nothing.
                                    return;
                                }
                            } else {
                                // A changed version or count discards everything before the new
                                // first page is stored: clearCache empties every category in
                                // memory and clearDatabase calls deleteAll on the DAO.
                                saveLastRefreshTime(result.version);
                                clearCache();
                                clearDatabase();
                            }
                        }
                        // The database write stays on the background thread; only the cache append
                        // and the callback are posted to the main thread.
                        saveToDatabase(snapshot);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendToCache(snapshot, categoryId);
                                deliverCached(callback, categoryId);
                            }
                        });
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SystemInfoLogger.writeLog("MarketVideoLoaderManager", "onErrorResponse -- getFromNetworkByCategory -> error:" + (error == null ? null : error.toString()));
                // On a network failure the callback still gets the cached list, or null when there
                // is none.
                deliverCached(callback, categoryId);
            }
        }, url);
        // 10-second initial timeout and 3 retries; Volley adds the current timeout times the 1.0
        // multiplier on each retry, so the attempts wait 10, 20, 40 and 80 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0F));
        volleyQueue.add(request);
    }

    /**
     * The first list for a category is stored as given, without copying; later lists are appended
     * and deduplicated in place. A null result is ignored.
     */
    private void appendToCache(List<VideoInfo> result, int categoryId) {
        if (cache == null || result == null) {
            return;
        }
        List<VideoInfo> videos = cache.get(categoryId);
        if (videos == null) {
            cache.put(categoryId, result);
        } else {
            videos.addAll(result);
            removeDuplicates(videos);
        }
    }

    /**
     * Keeps the first occurrence of each element as judged by VideoInfo equals and hashCode,
     * preserving order, so [A, B, A, C] becomes [A, B, C]. The list is rewritten in place and must
     * be mutable.
     */
    public static void removeDuplicates(List<VideoInfo> videoInfoList) {
        StorageCheckUtil.logIfEnabled("MarketVideoLoaderManager", "____________ original size = " + videoInfoList.size());
        long begin = System.currentTimeMillis();
        Set<VideoInfo> set = new HashSet<VideoInfo>();
        List<VideoInfo> newList = new ArrayList<VideoInfo>();
        for (VideoInfo cd : videoInfoList) {
            if (set.add(cd)) {
                newList.add(cd);
            }
        }
        videoInfoList.clear();
        videoInfoList.addAll(newList);
        StorageCheckUtil.logIfEnabled("MarketVideoLoaderManager", "_____________ cost time = " + (System.currentTimeMillis() - begin) + ", result size = " + videoInfoList.size());
    }

    /**
     * Empties the list but keeps the map entry, so the next append goes through addAll and
     * deduplication.
     */
    private void clearCategory(int categoryId) {
        if (cache == null) {
            return;
        }

        List<VideoInfo> videos = cache.get(categoryId);
        if (videos != null) {
            videos.clear();
        }
    }

    private void clearCache() {
        if (cache == null) {
            return;
        }

        cache.clear();
    }

    /**
     * Synchronized on the manager, the same lock as clearDatabase and dispatchLoad, so a save and
     * a delete never interleave.
     */
    private synchronized void saveToDatabase(final List<VideoInfo> videoInfos) {
        if (videoInfos == null || videoInfos.isEmpty()) {
            return;
        }
        DaoFactory.getMarketVideoInfoDao(context).saveAll(videoInfos);
    }

    private synchronized void clearDatabase() {
        DaoFactory.getMarketVideoInfoDao(context).deleteAll();
    }


    /**
     * Returns the item count savePage stored under the key category_<id>, or -1 when nothing was
     * stored.
     */
    private int loadSavedPage(int categoryId) {
        return ContentSettings.getInstance().getInt("category_" + categoryId, -1);
    }

    private void savePage(int categoryId, int counts) {
        ContentSettings.getInstance().putInt("category_" + categoryId, counts);
    }

    /**
     * Content version from the last accepted first page; each new first-page response is compared
     * with it.
     */
    private long getLastRefreshTime() {
        return ContentSettings.getInstance().getMarketVideoVersion();
    }

    private void saveLastRefreshTime(long time) {
        ContentSettings.getInstance().setMarketVideoVersion(time);
    }


    /**
     * Receives a copy of the cached list for the category, or null when nothing is cached.
     */
    public interface ListCallback {
        void onLoaded(List<VideoInfo> list);
    }



    /**
     * Clears paging, the memory cache and the database. The delete runs on the background thread,
     * so it can finish after this method returns.
     */
    public void reset() {
        resetForCategory(categoryId);
        clearCache();
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                clearDatabase();
            }
        });
    }
}
