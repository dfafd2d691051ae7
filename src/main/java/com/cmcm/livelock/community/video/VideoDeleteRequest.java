/*
 * Deletes videos and returns the keys that the reply lists as removed. buildDeleteBody sends the
 * caller's key string as a single "keys" field and returns null when logged out.
 * parseNetworkResponse reads data.deleted_keys, strips its first and last characters, and splits
 * the rest on commas. Success needs code 0 and a non-empty split; anything else becomes a
 * CommunityError carrying the reply's code, and unreadable replies become ParseError.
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

/**
 * 删除视频请求
 */
public class VideoDeleteRequest extends SignedRequest<String[]> {

    public VideoDeleteRequest(String fp, Response.Listener<String[]> listener,
            Response.ErrorListener errorListener) {
        super(1, ServerSetting.resolve("https://locker.example/livelock/community/video/delete"), fp, listener, errorListener);
    }

    /**
     * 请求数据整合
     * @param videoKeys 视频key串
     * @return 请求json字符串，未登录时为null
     */
    public static String buildDeleteBody(String videoKeys) {
        // videoKeys is sent unchanged as one string, so joining several keys is up to the caller.
        // The body is null unless both login fields are set.
        String content = null;
        Account account = Account.getInstance();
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
                requestJson.put("keys", videoKeys);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            content = requestJson.toString();
        }
        return content;
    }

    @Override
    protected Response<String[]> parseNetworkResponse(NetworkResponse response) {
        Response res = null;
        try {
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(jsonString)) {
                res = Response.error(new ParseError());
            } else {
                JSONObject json = new JSONObject(jsonString);
                // Read before data is checked, so a reply with no numeric code fails as a
                // ParseError even if deleted_keys is present.
                int code = json.getInt("code");
                String[] keyList = null;
                JSONObject data = json.optJSONObject("data");
                // A missing data object or an empty deleted_keys is reported as a CommunityError
                // with the code, even when that code is 0.
                if (data != null && !TextUtils.isEmpty(data.optString("deleted_keys"))) {
                    String keys = data.optString("deleted_keys");
                    // 去掉首尾字符后按逗号拆分
                    keys = keys.substring(1, keys.length()-1);
                    keyList = keys.split(",");
                    // The length check rejects input such as "[,]", whose inner "," splits into an
                    // empty array.
                    if (code == 0 && keyList.length > 0) {
                        res = Response.success(keyList, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        // 删除不成功
                        res = Response.error(new CommunityError(code));
                    }
                } else {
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
