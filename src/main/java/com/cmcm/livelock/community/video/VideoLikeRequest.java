/*
 * Sends a like for one video and reports plain success. The listener gets true only when the
 * reply's code is 0, and any other code becomes a CommunityError carrying it. The body has the
 * shared login fields, sent as empty strings when absent, plus the video key.
 */
package com.cmcm.livelock.community.video;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.request.SignedRequest;
import com.cmcm.livelock.security.AppVersion;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLikeRequest extends SignedRequest<Boolean> {

    public VideoLikeRequest(String fp, Response.Listener<Boolean> listener,
            Response.ErrorListener errorListener) {
        super(1, ServerSetting.resolve("https://locker.example/livelock/community/video/like"), fp, listener, errorListener);
    }

    /**
     * Always returns a body, even when logged out; a JSONException is only printed, and the partly
     * filled object is still serialized.
     */
    public static String buildLikeBody(String key) {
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
            requestJson.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content = requestJson.toString();
        return content;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        Response res = null;
        try {
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(jsonString)) {
                res = Response.error(new ParseError());
            } else {
                JSONObject json = new JSONObject(jsonString);
                // Everything else in the reply is ignored; a missing or non-numeric code throws
                // and is reported as a ParseError.
                int code = json.getInt("code");
                if (code == 0) {
                    // The listener never receives false, because every failure goes through the
                    // error listener.
                    res = Response.success(true, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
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
