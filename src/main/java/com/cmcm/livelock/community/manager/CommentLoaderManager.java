/*
 * Posts new comments for a video and loads its comment list page by page, keeping a local database
 * copy that every list result is read back from. A network page is written into the database, then
 * the whole cached list for the video is read and handed to the callback on the main thread. When
 * offline, or when a request fails, the cached list is delivered alone. Database work runs as
 * tasks posted to BackgroundThread, and results come back through mainHandler. The paging fields
 * currentPage and noMoreData are shared by successive loadComments calls on one instance.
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
import com.cmcm.livelock.bean.CommentInfo;
import com.cmcm.livelock.community.video.CommentListRequest;
import com.cmcm.livelock.community.video.CommentPostRequest;
import com.cmcm.livelock.community.video.CommunityError;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.LogUtil;

import java.util.List;

public class CommentLoaderManager {
    private static final String TAG = "CommentLoaderManager";

    /**
     * The application context, used for the network check and for every DAO lookup.
     */
    private final Context context;
    private final RequestQueue requestQueue;
    private final Handler mainHandler;

    private String videoId;
    /**
     * The next comment page to request, starting at 1; it only advances after a full page of 10
     * comments arrives.
     */
    private int currentPage = 1;
    private boolean noMoreData = false;

    public CommentLoaderManager(String videoId) {
        this.videoId = videoId;
        context = App.getInstance();
        requestQueue = h.a(context).c();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The videoId parameter, not this instance's video, is sent and stored with the comment. On
     * success the server's CommentInfo is completed with the posted text and the signed-in
     * account's nickname, avatar and user id. It is saved in the background and only then passed
     * to onSuccess on the main thread. A failure passes the CommunityError code, or -1 for any
     * other error.
     */
    public void requestCommentInfo(final String videoId, final String comment, final CommentInfoCallback callback) {
        final String requestBody = CommentPostRequest.buildRequestBody(videoId, comment);
        final CommentPostRequest request = new CommentPostRequest(requestBody, new Response.Listener<CommentInfo>() {
            @Override
            public void onResponse(final CommentInfo commentInfo) {
                LogUtil.info(TAG, "onResponse commentInfo 1 = " + commentInfo.toString());
                commentInfo.setVideoId(videoId);
                commentInfo.setComment(comment);
                Account account = Account.getInstance();
                // Without an account the profile fields stay as the server returned them.
                if (account != null) {
                    commentInfo.setNickname(account.getNickname());
                    commentInfo.setAvatar(account.getAvatar());
                    commentInfo.setUserId(account.userId);
                }
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        DaoFactory.getCommentInfoDao(context).saveCommentInfo(commentInfo);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(commentInfo);
                                LogUtil.info(TAG, "onResponse commentInfo 2 = " + commentInfo.toString());
                            }
                        });
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof CommunityError) {
                    callback.onError(((CommunityError) error).code);
                } else {
                    callback.onError(-1);
                }
                LogUtil.info(TAG, "onErrorResponse error = " + error);
            }
        });
        // Volley's default policy with a 10000 ms timeout, 3 retries and multiplier 1 doubles the
        // timeout on each retry, so the attempts wait 10, 20, 40 and 80 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1));

        requestQueue.add(request);
    }

    /**
     * True once a network page has returned fewer than 10 comments.
     */
    public boolean isNoMoreData() {
        return noMoreData;
    }

    /**
     * Offline, the cached comments are delivered without any request; online, the page held in
     * currentPage is requested.
     */
    public void loadComments(String userId, final CommentListCallback callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            loadFromDatabase(callback, false);
        } else {
            loadCommentsFromNetwork(callback, currentPage);
        }
    }

    private void loadCommentsFromNetwork(final CommentListCallback callback, final int page) {
        final String requestBody = CommentListRequest.buildRequestBody(videoId, page, 10);
        LogUtil.info(TAG, "getFromNetwork requestBody = " + requestBody);

        CommentListRequest request = new CommentListRequest(videoId, requestBody, new Response.Listener<CommentListRequest.CommentListResult>() {
            @Override
            public void onResponse(CommentListRequest.CommentListResult result) {
                List<CommentInfo> commentInfoList = result.comments;
                // Example: 10 comments keep noMoreData false and move currentPage from 1 to 2; 7
                // comments set it true and leave currentPage as it is, so a later load requests
                // that same page again.
                noMoreData = commentInfoList.size() < 10;
                if (!noMoreData) currentPage++;
                LogUtil.info(TAG, " =====  getFromNetwork currentPage:" + page + ",response size = " + commentInfoList.size() + ",mIsNoMoreData = " + noMoreData);

                // the first page replaces the cached comments of this video
                if (page == 1) {
                    // An empty first page keeps the cache instead of wiping it, and the cache is
                    // shown.
                    if (commentInfoList.isEmpty()) {
                        loadFromDatabase(callback, false);
                        return;
                    } else {
                        // The delete is posted before the save and the read below, in that order.
                        clearCachedComments();
                    }
                }
                // Later pages are added to the cache, and the full cached list is delivered, not
                // just this page.
                saveComments(commentInfoList);
                loadFromDatabase(callback, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(TAG, "getFromNetwork onErrorResponse = " + error);
                // A failed request still answers the callback, with whatever the database holds.
                loadFromDatabase(callback, false);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1));
        requestQueue.add(request);
    }

    /**
     * Null or empty lists post no task.
     */
    private void saveComments(final List<CommentInfo> commentInfoList) {
        if (commentInfoList == null || commentInfoList.isEmpty()) {
            return;
        }

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                DaoFactory.getCommentInfoDao(context).saveAll(commentInfoList);
            }
        });
    }

    private synchronized void clearCachedComments() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                DaoFactory.getCommentInfoDao(context).deleteAllByVideoId(videoId);
            }
        });
    }

    /**
     * The list goes to onLoaded exactly as the DAO returns it, possibly null. When fetchNetwork is
     * true, the page in currentPage is requested after the cached list has been delivered.
     */
    private void loadFromDatabase(final CommentListCallback callback, final boolean fetchNetwork) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final List<CommentInfo> commentInfoList = DaoFactory.getCommentInfoDao(context).findAllByVideoId(videoId);
                LogUtil.info(TAG, "getFromDatabase commentInfoList size = " + (commentInfoList == null ? "null" : commentInfoList.size()));

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(commentInfoList);
                        if (fetchNetwork) {
                            loadCommentsFromNetwork(callback, currentPage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cache-only load that never touches the network.
     */
    public void loadCachedComments(final CommentListCallback callback) {
        loadFromDatabase(callback, false);
    }

    public interface CommentListCallback {
        void onLoaded(List<CommentInfo> commentInfoList);
    }

    public interface CommentInfoCallback {
        void onSuccess(@NonNull CommentInfo commentInfo);

        void onError(int errorCode);
    }
}
