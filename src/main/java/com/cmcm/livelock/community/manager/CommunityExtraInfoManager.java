/*
 * Records per-video community extras such as likes in the local database and forwards likes to the
 * server through a Volley queue. A single lazily created instance is reached through getInstance.
 * sendLike writes the like locally before queueing the request, so the local record reflects the
 * like whatever the network outcome. The remaining methods are direct DAO reads and writes keyed
 * by video id.
 */
package com.cmcm.livelock.community.manager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.extra.h;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.community.video.VideoLikeRequest;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.security.App;

public class CommunityExtraInfoManager {
    private RequestQueue requestQueue = h.a(App.getInstance()).c();

    /**
     * The holder class is initialized on the first getInstance call, so the single instance and
     * its request queue are created only then.
     */
    private static final class SingletonHolder {
        private static final CommunityExtraInfoManager INSTANCE = new CommunityExtraInfoManager();
    }

    private CommunityExtraInfoManager() {
    }

    public static CommunityExtraInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * The like is written to the local database first and kept whatever the server answers, since
     * neither listener changes local state. The request uses a 10000 ms timeout with 3 retries.
     */
    public void sendLike(final CommunityExtraInfo extraInfo, final ExtraInfoCallback callback) {
        saveLikeLocally(extraInfo);
        final String likeBody = VideoLikeRequest.buildLikeBody(extraInfo.getVideoId());

        VideoLikeRequest request = new VideoLikeRequest(likeBody,
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        // the result is not used
                        if (response) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1));
        requestQueue.add(request);

    }

    private void saveLikeLocally(CommunityExtraInfo localInfo) {
        DaoFactory.getCommunityVideoExtraDao(App.getInstance()).saveLikeExtraInfo(localInfo);
    }

    public void saveExtraInfo2(CommunityExtraInfo extraInfo) {
        DaoFactory.getCommunityVideoExtraDao(App.getInstance()).saveExtraInfo(extraInfo);
    }

    public CommunityExtraInfo getExtraInfo2(String videoId) {
        return DaoFactory.getCommunityVideoExtraDao(App.getInstance()).getExtraInfo(videoId);
    }
    /**
     * True when the DAO returns any stored record for the video.
     */
    public boolean hasExtraInfo(String videoId) {
        return DaoFactory.getCommunityVideoExtraDao(App.getInstance()).getExtraInfo(videoId) != null;
    }
    public interface ExtraInfoCallback {
    }
}
