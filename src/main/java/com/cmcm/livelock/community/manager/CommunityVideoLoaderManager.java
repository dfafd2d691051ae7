/*
 * Supplies the paged community video feed in pages of 8, with the database as a cache and an
 * in-memory list as the current feed. A first load (currentPage 0) reads the database, delivers
 * any cached videos, then always requests page 1 from the network; later loads request the page
 * after those already held. Network pages are saved to the database and added to the in-memory
 * list on BackgroundThread. dispatchVideoList then hands a copy of that list to the callback and
 * re-derives currentPage from its size. One shared instance holds this state, and resetPaging
 * returns it to the first-load path.
 */
package com.cmcm.livelock.community.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.extra.h;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.community.video.VideoListRequest;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 社区视频列表数据获取  相关类
 * 先从数据库获取 -》 从网络获取 -》 组装数据对外返回
 */
public class CommunityVideoLoaderManager {
    private static final String TAG = "CommunityVideoLoaderManager";

    private boolean noMoreData = false;
    /**
     * Pages already held in videoList: 0 before the first dispatch or after resetPaging.
     */
    private int currentPage;

    private Context context;
    /**
     * Wrapped as synchronized because it is changed on BackgroundThread and also on the main
     * thread.
     */
    private final List<VideoInfo> videoList; //缓存社区视频数据（分页）
    private final RequestQueue requestQueue;
    private final Handler mainHandler;

    private static final class SingletonHolder {
        static final CommunityVideoLoaderManager INSTANCE = new CommunityVideoLoaderManager();
    }

    private CommunityVideoLoaderManager() {
        context = App.getInstance();
        videoList = Collections.synchronizedList(new ArrayList<VideoInfo>());
        requestQueue = h.a(App.getInstance()).c();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static CommunityVideoLoaderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Makes the next loadVideos read the database and start again from page 1. The in-memory list
     * itself stays until page 1 replaces it.
     */
    public void resetPaging() {
        currentPage = 0;
        noMoreData = false;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public VideoInfo getVideoInfo2(String videoId) {
        return DaoFactory.getCommunityVideoInfoDao(context).getVideoInfo(videoId);
    }

    /**
     * The DAO returns a row id; a positive id counts as saved.
     */
    public boolean saveVideoInfo2(VideoInfo videoInfo) {
        long newRowId = DaoFactory.getCommunityVideoInfoDao(context).saveVideoInfo(videoInfo);
        return newRowId > 0;
    }

    public boolean deleteVideo2(String videoId) {
        int count = DaoFactory.getCommunityVideoInfoDao(context).deleteVideo(videoId);
        return count > 0;
    }

    /**
     * Offline, the database path is taken, and that path still queues a page 1 request afterwards.
     * Example: with 16 videos held, currentPage is 2 and page 3 is requested.
     */
    public void loadVideos(VideoListCallback callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            loadVideosFromDatabase(callback);
        } else {
            if (currentPage == 0) {
                loadVideosFromDatabase(callback);
            } else {
                loadVideosFromNetwork(callback, currentPage + 1);
            }
        }
    }

    private void loadVideosFromNetwork(final VideoListCallback callback, final int page) {
        //初始化请求参数
        final String requestBody = VideoListRequest.buildRequestBody(8, page);
        LogUtil.info(TAG, "getFromNetwork requestBody = " + requestBody);

        //初始化请求
        VideoListRequest request = new VideoListRequest(requestBody, new Response.Listener<VideoListRequest.VideoListResult>() {
            @Override
            public void onResponse(final VideoListRequest.VideoListResult result) {
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        List<VideoInfo> videos = result.videos;
                        LogUtil.info(TAG, " =====  getFromNetwork currentPage:" + page);

                        if (page == 1) {
                            // An empty page 1 while videos are already held leaves the list and
                            // the database untouched, and the callback is not called.
                            if (!videoList.isEmpty() && videos.isEmpty()) {
                                return;
                            }
                            // Page 1 replaces everything: the in-memory list is cleared and all
                            // database rows are deleted, not only those of one video.
                            clearVideoList();
                            deleteAllVideos();
                        }
                        saveVideos(videos);
                        addVideos(videos);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchVideoList(callback);
                            }
                        });
                        // Fewer than 8 videos marks the end of the feed.
                        noMoreData = videos.size() < 8;
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(TAG, "getFromNetwork onErrorResponse = " + error);
                // On failure the callback still gets the videos already held, or an empty list.
                dispatchVideoList(callback);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1));
        requestQueue.add(request);
    }

    private synchronized void saveVideos(final List<VideoInfo> videos) {
        if (videos == null || videos.isEmpty()) {
            return;
        }

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                DaoFactory.getCommunityVideoInfoDao(context).saveAll(videos);
            }
        });
    }

    private synchronized void deleteAllVideos() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                DaoFactory.getCommunityVideoInfoDao(context).deleteAll();
            }
        });
    }

    private void loadVideosFromDatabase(@NonNull final VideoListCallback callback) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The DAO read runs off the main thread; the in-memory list is changed only after
                // posting back through mainHandler.
                final List<VideoInfo> videos = DaoFactory.getCommunityVideoInfoDao(context).findAll();
                LogUtil.info(TAG, "getFromDatabase videos size = " + (videos == null ? "null" : videos.size()));

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback may therefore fire twice: first with the cached videos,
                        // then again when page 1 arrives.
                        if (videos != null && !videos.isEmpty()) {
                            clearVideoList();
                            addVideos(videos);
                            dispatchVideoList(callback);
                        }

                        // Page 1 is requested even when the cache was empty, which is how a first
                        // load with no cache fills the list.
                        loadVideosFromNetwork(callback, 1);
                    }
                });
            }
        });
    }

    /**
     * The copy keeps later clear and addAll calls from changing a list the caller holds, and the
     * callback receives an empty list rather than null. Every call also rewrites currentPage.
     */
    private void dispatchVideoList(VideoListCallback callback) {
        List<VideoInfo> videos;
        if (videoList != null && !videoList.isEmpty()) {
            videos = new ArrayList<>(videoList);
        } else {
            videos = new ArrayList<>();
        }

        // number of loaded pages, a partial page counts as one
        int pages = videos.size() / 8;
        // Example: 20 videos give 20 / 8 = 2 with remainder 4, so currentPage is 3; 16 videos give
        // exactly 2.
        currentPage = videos.size() % 8 == 0 ? pages : pages + 1;

        if (callback != null) {
            callback.onLoaded(videos);
        }
    }

    private void clearVideoList() {
        if (videoList != null) {
            videoList.clear();
        }
    }

    private void addVideos(List<VideoInfo> videos) {
        if (videoList != null && videos != null) {
            videoList.addAll(videos);
        }
    }

    public interface VideoListCallback {
        void onLoaded(List<VideoInfo> videos);
    }

}
