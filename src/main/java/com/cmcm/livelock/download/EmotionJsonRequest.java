/*
 * Turns a Volley HTTP response into a JSONObject and passes it to the success listener given at
 * construction. parseNetworkResponse decodes the body as UTF-8 and parses it. A decoding or JSON
 * failure becomes a ParseError for the error listener, and a parsed object reaches
 * deliverResponse.
 */
package com.cmcm.livelock.download;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.livelock.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionJsonRequest extends Request<JSONObject> {
    /**
     * One empty header map, shared by every instance, is returned from getHeaders().
     */
    private static HashMap<String, String> headers;
    private Response.Listener<JSONObject> listener;

    static {
        headers = new HashMap<String, String>();
    }

    /**
     * Uses method 0, Volley's GET, and turns off response caching for this request.
     */
    public EmotionJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(0, url, errorListener);
        this.listener = listener;
        setShouldCache(false);
        LogUtil.info("test","URl: "+url);
    }

    /**
     * Only the error listener is set here; the other constructor calls this one and then assigns
     * the success listener.
     */
    public EmotionJsonRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            String jsonString;
            // The charset is always UTF-8, whatever Content-Type header the response carries.
            jsonString = new String(response.data,"UTF-8");
            // Cache headers are still parsed into the result even though the public constructor
            // turns caching off.
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }catch (JSONException je) {
            result =  Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
