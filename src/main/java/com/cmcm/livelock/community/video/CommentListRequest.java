/*
 * Fetches one page of comments for a video and turns the reply into a CommentListResult.
 * buildRequestBody is static and builds the JSON body apart from any request object. The
 * constructor fixes the endpoint and keeps the video key. parseNetworkResponse decodes the reply
 * and hands it to parseResult, which walks data.items, keeps only entries that pass
 * isValidComment, and stamps each CommentInfo with the stored videoKey. An empty body, bad JSON,
 * an unknown charset, or a reply without data.items is reported as a ParseError.
 */
package com.cmcm.livelock.community.video;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.cmcm.livelock.bean.CommentInfo;
import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.request.SignedRequest;
import com.cmcm.livelock.security.AppVersion;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频评论列表请求
 */
public class CommentListRequest extends SignedRequest<CommentListRequest.CommentListResult> {

    /**
     * Copied into every parsed comment, because the reply items are not read for a video key.
     */
    private String videoKey;

    /**
     * Once a result is returned, comments is set to a list that may be empty.
     */
    public class CommentListResult {
        public List<CommentInfo> comments;
    }

    /**
     * 视频评论列表请求
     * @param videoKey 视频特征值
     * @param fp 传给父类的请求参数
     * @param listener 正确接口回调
     * @param errorListener 错误接口回调
     */
    public CommentListRequest(String videoKey, String fp, Response.Listener<CommentListResult> listener, Response.ErrorListener errorListener) {
        super(1, ServerSetting.resolve("https://locker.example/livelock/community/video/comment/list"), fp, listener, errorListener);
        this.videoKey = videoKey;
    }

    /**
     * Reads the shared Account and the paging values: from becomes "page" and max becomes
     * "pagenum". For example, (key, 2, 20) sends "page":2 and "pagenum":20. Missing login fields
     * are sent as empty strings, so a body is produced even when logged out. A fresh millisecond
     * timestamp is added on each call, so two bodies for the same page differ.
     */
    public static String buildRequestBody(String videoKey, int from, int max) {
        String content;
        Account account = Account.getInstance();
        JSONObject requestJson = new JSONObject();
        try {
            //固定值
            requestJson.put("cnl", "livelock");
            requestJson.put("cv", AppVersion.getVersionName());
            requestJson.put("tstamp", System.currentTimeMillis());
            requestJson.put("userid", TextUtils.isEmpty(account.userId) ? "" : account.userId);
            requestJson.put("token", TextUtils.isEmpty(account.token) ? "" : account.token);
            // 特殊值
            requestJson.put("key", videoKey);
            requestJson.put("page", from);
            requestJson.put("pagenum", max);
        } catch (JSONException e) {
            // The exception is only printed; any fields already put are still serialized and
            // returned below.
            e.printStackTrace();
        }
        content = requestJson.toString();
        return content;
    }

    @Override
    protected Response<CommentListRequest.CommentListResult> parseNetworkResponse(NetworkResponse response) {
        Response res = null;
        try {
            // Uses the charset named in the response headers, and Volley's HttpHeaderParser falls
            // back to ISO-8859-1 when there is none. An unknown charset name goes to the
            // UnsupportedEncodingException branch.
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(jsonString)) {
                // 返回结果空
                res = Response.error(new ParseError());
            } else {
                // A null result means the reply had no data object or no items array, and both
                // cases fail. A present but empty items array still succeeds with an empty list.
                CommentListResult result = parseResult(jsonString);
                if (result != null) {
                    // Cache metadata is taken from the response headers, so Volley's cache rules
                    // apply to this result.
                    res = Response.success(result, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    res = Response.error(new ParseError());
                }
            }
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Thrown by parseResult when the body is not a JSON object.
            res = Response.error(new ParseError(e));
        }
        return res;
    }

    /**
     * Returns null, not an empty result, when data or data.items is absent; the caller treats that
     * null as a ParseError.
     */
    private CommentListResult parseResult(String jsonString) throws JSONException {
        CommentListResult listResult = null;
        JSONObject json = new JSONObject(jsonString);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONArray commentItems = data.optJSONArray("items");
            if (commentItems != null) {
                List<CommentInfo> videos = parseComments(commentItems);
                listResult = new CommentListResult();
                listResult.comments = videos;
            }
        }
        return listResult;
    }

    /**
     * Uses optJSONObject, so an entry that is not an object comes back null and is skipped by
     * isValidComment instead of failing the page. For example, items [{id,comment,userinfo}, 5,
     * {id,comment}] yields one comment.
     */
    private List<CommentInfo> parseComments(JSONArray commentItems) {
        List<CommentInfo> commentInfos = new ArrayList<>();
        if (commentItems != null) {
            for (int i = 0; i < commentItems.length(); ++i) {
                JSONObject item = commentItems.optJSONObject(i);
                if (isValidComment(item)) {
                    CommentInfo comment = new CommentInfo();
                    comment.setVideoId(videoKey);
                    comment.setCommentId(item.optLong("id"));
                    comment.setComment(item.optString("comment"));
                    // createtime is not required by isValidComment; when it is absent, optLong
                    // gives 0.
                    comment.setCommentTime(item.optLong("createtime"));

                    JSONObject userInfo = item.optJSONObject("userinfo");
                    // isValidComment only checks that userinfo is present, so it may be a
                    // non-object value; in that case avatar and nickname stay unset.
                    if (userInfo != null) {
                        comment.setAvatar(userInfo.optString("avatar"));
                        comment.setNickname(userInfo.optString("nickname"));
                    }
                    commentInfos.add(comment);
                }
            }
        }
        return commentInfos;
    }

    /**
     * 判断评论信息合法性，只有该条评论包含所有字段才是合法的
     */
    private boolean isValidComment(JSONObject comment) {
        boolean result = false;
        // Only id, comment and userinfo are checked; createtime is optional, and a null entry is
        // rejected here.
        if (comment != null && comment.has("id") && comment.has("comment")
                && comment.has("userinfo")) {
            result = true;
        }
        return result;
    }

}
