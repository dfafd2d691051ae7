/*
 * Deletes the user's own videos on the server and downloads all of the user's videos, in pages of
 * 20, into VideoInfoModel. loadMyVideos chains itself: each full page triggers the next request
 * from the main thread, until a shorter page ends the walk with onComplete. The page counter lives
 * in the shared instance and keeps counting across walks until resetPage sets it back to 1. Error
 * callbacks receive 2 when a request body cannot be built, a CommunityError code from the server,
 * or -1 for other Volley errors.
 */
package com.cmcm.livelock.community.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.extra.h;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.community.video.CommunityError;
import com.cmcm.livelock.community.video.MyVideoListRequest;
import com.cmcm.livelock.community.video.VideoDeleteRequest;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.LogUtil;

import java.util.Arrays;

public class MyVideoManager {
    private static final String TAG = "MyVideoManager";

    /**
     * The page sent by the next loadMyVideos request, advanced as each request is built.
     */
    private int currentPage = 1;
    private final Handler mainHandler;
    private RequestQueue requestQueue;

    private static final class SingletonHolder {
        static final MyVideoManager INSTANCE = new MyVideoManager();
    }

    private MyVideoManager() {
        requestQueue = h.a(App.getInstance()).c();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static MyVideoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * An empty request body reports error 2 without sending anything. On success the callback
     * receives the id array parsed from the server's answer.
     */
    public void deleteVideos(String videoIds, @NonNull final DeleteVideosCallback callback) {
        //构造请求体
        final String requestBody = VideoDeleteRequest.buildDeleteBody(videoIds);
        LogUtil.info(TAG, "deleteMyVideos requestBody = " + requestBody);
        if (TextUtils.isEmpty(requestBody)) {
            callback.onError(2);
            return;
        }
        //初始化请求
        VideoDeleteRequest request = new VideoDeleteRequest(requestBody,
                new Response.Listener<String[]>() {
                    @Override
                    public void onResponse(String[] response) {
                        callback.onSuccess(response);
                        LogUtil.info(TAG, "onResponse response = " + Arrays.toString(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof CommunityError) {
                    int code = ((CommunityError) error).code;
                    callback.onError(code);
                } else {
                    callback.onError(-1);
                }
                LogUtil.info(TAG, "onErrorResponse error = " + error);
            }
        });

        requestQueue.add(request);
    }

    /**
     * Call this before starting a new full load; otherwise the next request continues after the
     * last page fetched.
     */
    public void resetPage() {
        currentPage = 1;
    }

    public void loadMyVideos(final MyVideoListCallback callback) {
        // Post-increment: the request uses the current page and the counter moves on at once.
        // Example: after resetPage, a walk over 45 videos requests pages 1, 2 and 3 (20, 20 and 5
        // videos) and leaves currentPage at 4.
        final String requestBody = MyVideoListRequest.buildRequestBody(20, currentPage++);
        LogUtil.info(TAG, "getMyVideoList requestBody = " + requestBody);

        if (TextUtils.isEmpty(requestBody)) {
            callback.onError(2);
            return;
        }

        MyVideoListRequest request = new MyVideoListRequest(requestBody, new Response.Listener<MyVideoListRequest.MyVideoListResult>() {
            @Override
            public void onResponse(final MyVideoListRequest.MyVideoListResult result) {
                LogUtil.info(TAG, "getMyVideoList onResponse = " + result.videos.toString());

                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Saving happens off the main thread; the next request or onComplete is
                        // posted only after this call returns.
                        VideoInfoModel.getInstance().saveVideos(result.videos);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // a full page means more pages may follow
                                if (result.videos.size() < 20) {
                                    callback.onComplete();
                                } else {
                                    // This runs from a posted task and only queues a request, so
                                    // the call stack does not grow with the number of pages.
                                    loadMyVideos(callback);
                                }
                            }
                        });
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(TAG, "getMyVideoList onErrorResponse = " + error);
                if (error instanceof CommunityError) {
                    // A failed page stops the walk; pages saved earlier stay saved.
                    callback.onError(((CommunityError) error).code);
                } else {
                    callback.onError(-1);
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1));
        requestQueue.add(request);
    }

    public interface DeleteVideosCallback {
        void onSuccess(String[] ids);

        void onError(int code);
    }

    public interface MyVideoListCallback {
        void onComplete();

        void onError(int code);

    }
}
