/*
 * Volley request that fetches a video list as JSON and turns it into a VideoListResult.
 * parseNetworkResponse decodes the body and passes it to parseResponse, which reads "data" and
 * hands its "items" array to parseVideos. Each item that has the five required keys becomes a
 * VideoInfo. Parsing also stores like and comment counts through CommunityExtraInfoManager, so a
 * parse changes that shared state before any listener runs.
 */
package com.cmcm.livelock.download.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.util.LockerFileUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载视频列表的 Request
 */
public class VideoListRequest extends JsonRequest<VideoListRequest.VideoListResult> {

    /**
     * The URL comes last here, unlike StickerListRequest. Method 0 is Volley's GET with no body,
     * and response caching is off.
     */
    public VideoListRequest(Response.Listener<VideoListResult> listener, Response.ErrorListener errorListener, String requestUrl) {
        super(0, requestUrl, null, listener, errorListener);
        setShouldCache(false);
    }

    /**
     * Only this request overrides getPriority(). StickerListRequest keeps the inherited value.
     */
    @Override
    public Request.Priority getPriority() {
        return Request.Priority.HIGH;
    }

    @Override
    protected Response<VideoListResult> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        Response<VideoListResult> result;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            if (TextUtils.isEmpty(jsonString)) {
                result = Response.error(new ParseError());
            } else {
                VideoListResult parsed = parseResponse(jsonString);
                if (parsed == null) {
                    result = Response.error(new ParseError());
                } else {
                    // Cache headers from the response are attached even though caching is disabled
                    // for this request.
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    /**
     * A missing "data" object yields null, which parseNetworkResponse treats like an empty body. A missing "items"
     * array still gives a result with an empty list.
     */
    private VideoListResult parseResponse(String jsonString) throws JSONException {
        VideoListResult result = null;
        JSONObject json = new JSONObject(jsonString);
        JSONObject data = json.optJSONObject("data");

        if (data != null) {
            List<VideoInfo> videoList = new ArrayList<>();
            List<VideoInfo> items = parseVideos(data.optJSONArray("items"));
            if (items != null) {
                videoList.addAll(items);
            }

            result = new VideoListResult();
            result.items = videoList;
            result.version = data.optInt("version");
            result.counts = data.optInt("counts");
        }

        return result;
    }

    private List<VideoInfo> parseVideos(JSONArray jsonArray) throws JSONException {
        List<VideoInfo> result = new ArrayList<>();
        if (jsonArray != null) {
            // getJSONObject throws for an element that is not an object, so one bad element fails
            // the whole list as a ParseError, whereas StickerListRequest just skips such entries.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (isValid(json)) {
                    // The numeric id becomes the string key used both on the VideoInfo and in the
                    // like cache; isValid has already checked that "id" exists.
                    String veidoId = String.valueOf(json.optLong("id"));
                    VideoInfo info = new VideoInfo();
                    info.setVideoId(veidoId);
                    info.setVideoDownloadUrl(json.optString("video_url"));
                    // The local paths are computed from the download URLs rather than read from
                    // the JSON.
                    info.setVideoLocalPath(LockerFileUtils.getLocalPathForUrl(json.optString("video_url")));
                    info.setVideoShareUrl(json.optString("share_url"));
                    info.setVideoFrameUrl(json.optString("frame_url"));
                    info.setVideoFrameColor(json.optString("frame_color"));
                    info.setVideoFileMd5(json.optString("md5"));
                    info.setVideoType(json.optInt("type"));
                    info.setScore(json.optInt("score"));
                    // A "subtitleInfo" that is present but not an object makes getJSONObject
                    // throw, which fails the whole response. Its "subtitle_url" goes to the title
                    // and its "id" to the downloaded field.
                    if (json.has("subtitleInfo")) {
                        JSONObject subtitleInfo = json.getJSONObject("subtitleInfo");
                        info.setVideoTitle(subtitleInfo.optString("subtitle_url"));
                        info.setDownloaded(subtitleInfo.optInt("id"));
                    }
                    info.setCategoryId(json.optInt("cate_id"));
                    // Every parsed video is marked with encrypted version 2, whatever the JSON
                    // holds.
                    info.setEncryptedVersion(2);
                    info.setTruncate(json.optInt("truncate"));
                    info.setVideo480Url(json.optString("video480_url"));
                    info.setVideo480FileMd5(json.optString("video480_md5"));//md5
                    info.setVideo480LocalPath(LockerFileUtils.getLocalPathForUrl(json.optString("video480_url"))); //截取文件名
                    CommunityExtraInfo communityExtraInfo = new CommunityExtraInfo();
                    communityExtraInfo.setVideoId(veidoId);
                    // The like count never drops below the cached one: server 5 with cached 7
                    // saves 7, and server 9 with cached 7 saves 9. Comments always take the server
                    // value.
                    int newLikeCount = json.optInt("likes");
                    CommunityExtraInfo cachedLikeInfo = CommunityExtraInfoManager.getInstance().getExtraInfo2(veidoId);
                    if (cachedLikeInfo != null && cachedLikeInfo.getLikes() > newLikeCount) {
                        newLikeCount = cachedLikeInfo.getLikes();
                    }
                    communityExtraInfo.setLikes(newLikeCount);
                    communityExtraInfo.setComments(json.optInt("comments"));
                    // Saved for each valid item during parsing, even if a later element then
                    // throws and the whole response ends as an error.
                    CommunityExtraInfoManager.getInstance().saveExtraInfo2(communityExtraInfo);
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * A key counts as present even when its value is JSON null, since has checks only for the
     * name.
     */
    private boolean isValid(JSONObject data) {
        if (data == null) {
            return false;
        }
        // id、video_url、frame_url、frame_color、md5有一个缺失就视为非法
        return !isKeyMissing(data, "id") && !isKeyMissing(data, "video_url") && !isKeyMissing(data, "frame_url") && !isKeyMissing(data, "frame_color") && !isKeyMissing(data, "md5");
    }

    private boolean isKeyMissing(@NonNull JSONObject data, String key) {
        return !data.has(key);
    }

    /**
     * items is never null in a result built here; version is a long filled from optInt.
     */
    public static class VideoListResult {
        public List<VideoInfo> items;
        public long version;
        public int counts;
    }

}
