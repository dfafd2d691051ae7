/*
 * Sends a high-priority GET to the version URL from MarketUrls and parses the reply into a
 * VersionResult holding the root code and data.version. An empty body, a missing data object or
 * malformed JSON each become a ParseError. Caching is disabled, so every call reaches the network.
 */
package com.cmcm.livelock.download.core;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.livelock.download.MarketUrls;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询版本请求
 */
public class VersionRequest extends com.android.volley.toolbox.JsonRequest<VersionRequest.VersionResult> {

    public VersionRequest(Response.Listener<VersionResult> listener, Response.ErrorListener errorListener) {
        super(0, MarketUrls.getVersionUrl(), null, listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<VersionResult> parseNetworkResponse(NetworkResponse response) {
        Response<VersionResult> result;
        try {
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(str)) {
                result = Response.error(new ParseError());
            } else {
                JSONObject rootObj = new JSONObject(str);
                // A missing code gives 0 through optInt, so a reply that only has data still
                // counts as success.
                int errorCode = rootObj.optInt("code");
                JSONObject dataObj = rootObj.optJSONObject("data");
                if (dataObj == null) {
                    result = Response.error(new ParseError());
                } else {
                    // Read as an int and widened into the long field of the result.
                    int version = dataObj.optInt("version");

                    VersionResult versionResult = new VersionResult();
                    versionResult.code = errorCode;
                    versionResult.version = version;
                    result = Response.success(versionResult, HttpHeaderParser.parseCacheHeaders(response));
                }
            }


        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    /**
     * HIGH priority lets Volley dispatch this request ahead of normal-priority requests waiting in
     * the same queue.
     */
    @Override
    public Request.Priority getPriority() {
        return Request.Priority.HIGH;
    }

    /**
     * 版本请求结果
     */
    public static class VersionResult {
        public int code;
        public long version;
    }
}
