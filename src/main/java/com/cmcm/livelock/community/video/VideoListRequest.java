/*
 * Loads a page of the public community video feed at high priority. The body carries only channel,
 * version, timestamp and paging fields with no login data, and the constructor sets the parent's
 * anonymous flag. Parsing turns each valid item of data.items into a VideoInfo, reusing a local
 * file path that VideoInfoModel already records when that file exists. For items with a userinfo
 * object, it saves title, counters and author through CommunityExtraInfoManager, keeping the
 * larger of the stored and returned like counts. A reply without data.items, or any non-object
 * item, fails as a ParseError.
 */
package com.cmcm.livelock.community.video;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.login.request.SignedRequest;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.util.LockerFileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表请求
 */
public class VideoListRequest extends SignedRequest<VideoListRequest.VideoListResult> {

    /**
     * videos holds only the items that pass isValidVideo, and totalCount is data.counts, which is
     * 0 when absent.
     */
    public static class VideoListResult {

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
    public VideoListRequest(String fp, Response.Listener<VideoListResult> listener, Response.ErrorListener errorListener) {
        super(1, ServerSetting.resolve("https://locker.example/livelock/community/video/list"), fp, listener, errorListener);
        // Assigned after super returns, so it replaces whatever the parent constructor left in
        // this field.
        this.anonymous = true;
    }

    /**
     * max becomes "pagenum" and from becomes "page"; for example, buildRequestBody(10, 0) sends
     * page 0 with pagenum 10. With no user fields, the same body works whether logged in or out.
     */
    public static String buildRequestBody(int max, int from) {
        String content;
        JSONObject requestJson = new JSONObject();
        try {
            // 固定值
            requestJson.put("cnl", "livelock");
            requestJson.put("cv", AppVersion.getVersionName());
            requestJson.put("tstamp", System.currentTimeMillis());
            // 特殊值
            requestJson.put("page", from);
            requestJson.put("pagenum", max);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content = requestJson.toString();
        return content;
    }

    @Override
    protected Response<VideoListResult> parseNetworkResponse(NetworkResponse response) {
        Response res = null;
        try {
            // 解析结果
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(jsonString)) {
                // 返回结果空
                res = Response.error(new ParseError());
            } else {
                // A null result means there was no data object or no items array.
                VideoListResult result = parseResult(jsonString);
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

    private VideoListResult parseResult(String jsonString) throws JSONException {
        VideoListResult listResult = null;
        JSONObject json = new JSONObject(jsonString);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            List<VideoInfo> currentList = new ArrayList<>();
            JSONArray videoItems = data.optJSONArray("items");
            if (videoItems != null) {
                List<VideoInfo> videos = parseVideos(videoItems);
                if (videos != null) {
                    currentList.addAll(videos);
                }
                listResult = new VideoListResult();
                listResult.videos = currentList;
                listResult.totalCount = data.optInt("counts");
            }
        }
        return listResult;
    }

    /**
     * getJSONObject throws on a non-object entry and so rejects the whole page, while objects
     * missing a required field are only skipped. For each kept item, the VideoInfoModel and
     * CommunityExtraInfoManager lookups and the extra-info save all run here, during parsing.
     */
    private List<VideoInfo> parseVideos(JSONArray videoItems) throws JSONException {
        List<VideoInfo> videoInfos = new ArrayList<>();
        if (videoItems != null) {
            for (int i = 0; i < videoItems.length(); ++i) {
                JSONObject item = videoItems.getJSONObject(i);
                if (isValidVideo(item)) {
                    String key = item.optString("key");
                    String videoUrl = item.optString("video_url");
                    VideoInfo video = new VideoInfo();
                    video.setVideoId(key);
                    video.setVideoDownloadUrl(videoUrl);
                    // This is the default path derived from the URL; the block below may replace
                    // it.
                    video.setVideoLocalPath(LockerFileUtils.getLocalPathForUrl(videoUrl));
                    video.setVideoFrameUrl(item.optString("frame_url"));
                    video.setVideoFileMd5(item.optString("md5"));
                    video.setCategoryId(Category.COMMUNITY_VERSION);
                    video.setState(0);

                    // 本地已有该视频文件时沿用其路径
                    VideoInfo oldVideo = VideoInfoModel.getInstance().getVideoInfoById(key);
                    // The cached record's path replaces the default only if it is non-empty and
                    // the file exists on disk. Otherwise the URL-derived path stays, as it also
                    // does when no cached record exists.
                    if(oldVideo!=null&&!TextUtils.isEmpty(oldVideo.getVideoLocalPath())){
                    	String oldVideoPath = oldVideo.getVideoLocalPath();
                    	 File f = new File(oldVideoPath);
                         if(f.exists()){
                        	 video.setVideoLocalPath(oldVideoPath);
                         }
                    }
                    JSONObject userInfo = item.optJSONObject("userinfo");
                    // Without a userinfo object, no extra info is saved for the item, but the
                    // video is still returned.
                    if (userInfo != null) {
                        CommunityExtraInfo extraInfo = new CommunityExtraInfo();
                        extraInfo.setVideoId(key);
                        extraInfo.setTitle(item.optString("title"));
                        
                        int newLikes = item.optInt("likes");
                        
                        // 取本地记录与服务器返回中较大的点赞数
                        CommunityExtraInfo old = CommunityExtraInfoManager.getInstance().getExtraInfo2(key);
                        // Keeps the larger count: stored 11 with reply 10 gives 11, and stored 9
                        // with reply 10 gives 10. With no stored record, the reply's value is
                        // used.
                        if(old!=null&&old.getLikes()>newLikes){
                        	newLikes = old.getLikes();
                        }
                        
                        extraInfo.setLikes(newLikes);
                        
                        // createtime is read as an int and widened to long; time_diff and comments
                        // default to 0 when absent.
                        extraInfo.setCreateTime((long) item.optInt("createtime"));
                        extraInfo.setTimeDiff(item.optInt("time_diff"));
                        extraInfo.setComments(item.optInt("comments"));
                        // Author fields come from the item's userinfo rather than from the
                        // signed-in account.
                        extraInfo.setUserId(userInfo.optString("userid"));
                        extraInfo.setAvatar(userInfo.optString("avatar"));
                        extraInfo.setNickname(userInfo.optString("nickname"));

                        // Runs once for each kept item that has userinfo, before the list reaches
                        // the listener.
                        CommunityExtraInfoManager.getInstance().saveExtraInfo2(extraInfo);
                    }

                    videoInfos.add(video);
                }
            }
        }
        return videoInfos;
    }

    /**
     * Same required set as the personal list: key, md5, video_url, frame_url and likes. userinfo
     * is optional here and only controls whether extra info is saved.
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
        if (!json.has(key)) {
            result = true;
        }
        return result;
    }

    /**
     * HIGH lets Volley's priority queue dispatch this request ahead of waiting requests with lower
     * priority.
     */
    @Override
    public Request.Priority getPriority() {
        return Request.Priority.HIGH;
    }
}
