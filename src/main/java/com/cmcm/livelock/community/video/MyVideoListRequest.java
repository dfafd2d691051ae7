/*
 * Loads a page of the signed-in user's own videos. buildRequestBody returns null unless the
 * Account has both a user id and a token, so callers must check for null before using it.
 * parseNetworkResponse logs the raw reply, and parseResult then reads data.items and data.counts.
 * Each valid item becomes a VideoInfo marked as a local copy in the community category. While
 * parsing, each item's title and counters, together with the current account's avatar and
 * nickname, are saved through CommunityExtraInfoManager. A reply without data.items, or any item
 * that is not a JSON object, fails the whole page as a ParseError.
 */
package com.cmcm.livelock.community.video;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.request.SignedRequest;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的视频列表请求
 */
public class MyVideoListRequest extends SignedRequest<MyVideoListRequest.MyVideoListResult> {

    /**
     * videos holds only the items that pass isValidVideo, so its size can be below totalCount.
     * totalCount comes from data.counts, is 0 when absent, and is never compared with the list.
     */
    public static class MyVideoListResult {

        public List<VideoInfo> videos;
        public int totalCount;

    }

    /**
     * 视频列表请求
     *
     * @param fp 传给父类的请求参数
     * @param listener 正确接口回调
     * @param errorListener 错误接口回调
     */
    public MyVideoListRequest(String fp, Response.Listener<MyVideoListResult> listener, Response.ErrorListener errorListener) {
        super(1, ServerSetting.resolve("https://locker.example/livelock/community/video/mylist"), fp, listener, errorListener);
    }

    /**
     * max comes first but becomes "pagenum", and from becomes "page"; for example,
     * buildRequestBody(20, 3) sends page 3 with pagenum 20. Returns null when either login field
     * is empty.
     */
    public static String buildRequestBody(int max, int from) {
        String content = null;
        Account account = Account.getInstance();
        // Unlike the comment and like bodies, no body is built at all without both login fields.
        if (!TextUtils.isEmpty(account.userId) && !TextUtils.isEmpty(account.token)) {
            JSONObject requestJson = new JSONObject();
            try {
                // 固定值
                requestJson.put("cnl", "livelock");
                requestJson.put("cv", AppVersion.getVersionName());
                requestJson.put("tstamp", System.currentTimeMillis());
                requestJson.put("userid", account.userId);
                requestJson.put("token", account.token);
                // 特殊值
                requestJson.put("page", from);
                requestJson.put("pagenum", max);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            content = requestJson.toString();
        }
        return content;
    }

    @Override
    protected Response<MyVideoListResult> parseNetworkResponse(NetworkResponse response) {
        Response res = null;
        try {
            // 解析结果
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(jsonString)) {
                // 返回结果空
                res = Response.error(new ParseError());
            } else {
                // Logs the whole reply on Volley's network thread for every response.
                LogUtil.info("Community", "MyVideoListRequest Result = " + jsonString);
                MyVideoListResult result = parseResult(jsonString);
                if (result != null) {
                    res = Response.success(result, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    res = Response.error(new ParseError());
                }
            }
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        } catch (JSONException e) {
            res = Response.error(new ParseError(e));
        }
        return res;
    }

    private MyVideoListResult parseResult(String jsonString) throws JSONException {
        MyVideoListResult listResult = null;
        JSONObject json = new JSONObject(jsonString);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            List<VideoInfo> currentList = new ArrayList<>();
            JSONArray videoItems = data.optJSONArray("items");
            // parseVideos always returns a list, so a present but empty items array still
            // succeeds, with totalCount read from counts.
            if (videoItems != null) {
                List<VideoInfo> videos = parseVideos(videoItems);
                if (videos != null) {
                    currentList.addAll(videos);
                }
                listResult = new MyVideoListResult();
                listResult.videos = currentList;
                listResult.totalCount = data.optInt("counts");
            }
        }
        return listResult;
    }

    /**
     * Items are read with getJSONObject, so one non-object entry throws and the whole page is
     * rejected, while well-formed objects missing a required field are just skipped. Extra info is
     * saved for each kept video before the list is returned, so it is stored even if the caller
     * later drops the response.
     */
    private List<VideoInfo> parseVideos(JSONArray videoItems) throws JSONException {
        List<VideoInfo> videoInfos = new ArrayList<>();
        if (videoItems != null) {
            Account account = Account.getInstance();
            for (int i = 0; i < videoItems.length(); ++i) {
                JSONObject item = videoItems.getJSONObject(i);
                if (isValidVideo(item)) {
                    String key = item.optString("key");
                    String videoUrl = item.optString("video_url");
                    VideoInfo video = new VideoInfo();
                    video.setVideoId(key);
                    video.setVideoDownloadUrl(videoUrl);
                    // The local path is derived from the download URL and is set whether or not
                    // the file exists yet.
                    video.setVideoLocalPath(LockerFileUtils.getLocalPathForUrl(videoUrl));
                    video.setVideoFrameUrl(item.optString("frame_url"));
                    video.setVideoFileMd5(item.optString("md5"));    
                    // Marked as a local copy, which the public list parser does not set.
                    video.setLocalCopy(VideoInfo.LOCAL);
                    video.setCategoryId(Category.COMMUNITY_VERSION);
                    video.setState(0);

                    CommunityExtraInfo extraInfo = new CommunityExtraInfo();
                    extraInfo.setVideoId(key);
                    extraInfo.setTitle(item.optString("title"));
                    extraInfo.setLikes(item.optInt("likes"));
                    // createtime is read as an int and widened to long; title, time_diff and
                    // comments default to empty or 0 when absent.
                    extraInfo.setCreateTime((long) item.optInt("createtime"));
                    extraInfo.setTimeDiff(item.optInt("time_diff"));
                    extraInfo.setComments(item.optInt("comments"));
                    // Owner fields come from the current Account rather than from the reply.
                    extraInfo.setUserId(account.userId);
                    extraInfo.setAvatar(account.getAvatar());
                    extraInfo.setNickname(account.getNickname());

                    // Saved per item during parsing, so the manager is updated before the listener
                    // receives the list.
                    CommunityExtraInfoManager.getInstance().saveExtraInfo2(extraInfo);

                    videoInfos.add(video);
                }
            }
        }
        return videoInfos;
    }

    /**
     * Requires key, md5, video_url, frame_url and likes to be present; a null item is rejected.
     */
    private boolean isValidVideo(JSONObject video) {
        boolean result = true;
        if (video == null || isMissingKey(video, "key") || isMissingKey(video, "md5")
                || isMissingKey(video, "video_url") || isMissingKey(video, "frame_url")
                || isMissingKey(video, "likes")) {
            result = false;
        }
        return result;
    }

    /**
     * 判断json中是否缺失字段
     *
     * @param json 每一个独立字段的json
     * @param key 指定的key
     * @return true代表有缺失
     */
    private boolean isMissingKey(@NonNull JSONObject json, String key) {
        boolean result = false;
        // has is true for a key whose value is JSON null, so an explicit null still counts as
        // present.
        if (!json.has(key)) {
            result = true;
        }
        return result;
    }
}
