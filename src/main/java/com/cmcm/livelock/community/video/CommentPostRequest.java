/*
 * Posts a new comment on a video and returns a CommentInfo holding the id and creation time that
 * come back in the reply. buildRequestBody builds the JSON body from the shared Account and the
 * comment text. parseNetworkResponse succeeds only when the reply's code is 0 and it carries a
 * data object; otherwise it reports a CommunityError with that code. An empty or unreadable body,
 * or a missing code, becomes a ParseError.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表视频评论
 */
public class CommentPostRequest extends SignedRequest<CommentInfo> {

    public CommentPostRequest(String fp, Response.Listener<CommentInfo> listener,
            Response.ErrorListener errorListener) {
        super(1, ServerSetting.resolve("https://locker.example/livelock/community/video/comment"), fp, listener, errorListener);
    }

    /**
     * Login fields fall back to empty strings, so a body is always produced; key and comment are
     * put as given.
     */
    public static String buildRequestBody(String videoKey, String comment) {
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
            requestJson.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content = requestJson.toString();
        return content;
    }

    @Override
    protected Response<CommentInfo> parseNetworkResponse(NetworkResponse response) {
        Response res = null;
        try {
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(jsonString)) {
                res = Response.error(new ParseError());
            } else {
                // The getInt call below throws when code is missing or not numeric, which sends
                // the reply to the ParseError branch rather than CommunityError.
                JSONObject json = new JSONObject(jsonString);
                // 结果代码
                int code = json.getInt("code");
                CommentInfo comment = null;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // Only id and createtime are filled from data, and optLong gives 0 for either
                    // one that is missing.
                    comment = new CommentInfo();
                    comment.setCommentId(data.optLong("id"));
                    comment.setCommentTime(data.optLong("createtime"));
                }
                // Both conditions are needed. Code 0 without a data object still fails, and a data
                // object with a non-zero code fails with that code: code 3 with data gives
                // CommunityError(3).
                if (code == 0 && comment != null) {
                    res = Response.success(comment, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // 请求不成功
                    res = Response.error(new CommunityError(code));
                }
            }
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        } catch (JSONException e) {
            res = Response.error(new ParseError(e));
        }
        return res;
    }

}
