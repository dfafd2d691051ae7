/*
 * Volley request that fetches a sticker list as JSON and turns it into a StickerListResult.
 * parseNetworkResponse decodes the body with the charset from the response headers and hands the
 * text to parseResponse. That method reads "data", walks its "items" array and builds one Emotion
 * per object through parseSticker. The two static helpers turn a string array, and an array of
 * md5/url objects, into lists. Any failure, including a missing "data" or "items", reaches the
 * error listener as a ParseError.
 */
package com.cmcm.livelock.download.core;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.cmcm.livelock.bean.Emotion;
import com.cmcm.livelock.bean.EmotionTitle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载表情列表的 Request
 */

public class StickerListRequest extends JsonRequest<StickerListRequest.StickerListResult> {

    /**
     * Method 0 is Volley's GET, sent with no body. Response caching is switched off, though a
     * successful parse still attaches whatever cache headers the server sent.
     */
    public StickerListRequest(String requestUrl,
                              Response.Listener<StickerListResult> listener, Response.ErrorListener errorListener) {
        super(0, requestUrl, null, listener, errorListener);
        setShouldCache(false);
    }

    /**
     * An empty body and a parse that returns null both take the same branch with a new ParseError. Only the
     * encoding and JSON exceptions pass their cause along.
     */
    @Override
    protected Response<StickerListResult> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        Response<StickerListResult> result;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            if (TextUtils.isEmpty(jsonString)) {
                result = Response.error(new ParseError());
            } else {
                StickerListResult parsed = parseResponse(jsonString);
                if (parsed == null) {
                    result = Response.error(new ParseError());
                } else {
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

    private StickerListResult parseResponse(String jsonString) throws JSONException {
        StickerListResult result = null;

        // Malformed text throws JSONException here, and parseNetworkResponse catches it.
        JSONObject json = new JSONObject(jsonString);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }

        // A missing version or counts reads as 0.
        int version = data.optInt("version");
        int counts = data.optInt("counts");
        // Unlike VideoListRequest, a missing "items" array leaves result null, so the response is
        // reported as a ParseError rather than as an empty list.
        JSONArray array = data.optJSONArray("items");

        if (array != null) {
            int count = array.length();
            ArrayList<Emotion> emotions = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Entries that are not JSON objects come back as null and parseSticker returns
                // null for them, so they are dropped and items can be shorter than the array.
                JSONObject obj = array.optJSONObject(i);
                Emotion item = parseSticker(obj);
                if (item != null) {
                    emotions.add(item);
                }
            }

            result = new StickerListResult();
            result.items = emotions;
            result.version = version;
            result.counts = counts;
        }

        return result;
    }

    private Emotion parseSticker(JSONObject json) {
        Emotion result = null;
        if (json != null) {
            result = new Emotion();

            result.setId(json.optInt("id"));
            result.setOrder(json.optInt("priority"));
            // optString on an array value yields its JSON text, so the raw "titles" and
            // "emoticons" arrays are kept as strings alongside the parsed lists set below.
            result.setTitlesStr(json.optString("titles"));
            result.setIconStr(json.optString("emoticons"));

            JSONArray titles = json.optJSONArray("titles");
            JSONArray emoticons = json.optJSONArray("emoticons");

            if (titles != null) {
                List<String> emotionTitles = parseStrings(titles);
                result.setTitles(emotionTitles);
            }

            if (emoticons != null) {
                List<EmotionTitle> emotionEntries = parseResources(emoticons);
                result.setEntries(emotionEntries);
            }
        }
        return result;
    }

    /**
     * Returns an empty list for a null or empty array and skips empty entries; for ["a", "", "b"]
     * the result is [a, b].
     */
    public static List<String> parseStrings(JSONArray json) {
        List<String> result = new ArrayList<>();
        if (json != null) {
            int count = json.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    String value = json.optString(i);
                    if (!TextUtils.isEmpty(value)) {
                        result.add(value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Needs a non-null array and keeps one entry per element. A non-object element still adds an
     * EmotionTitle with unset key and value, so indexes line up with the source array.
     */
    public static List<EmotionTitle> parseResources(JSONArray json) {
        int count = json.length();
        List<EmotionTitle> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            EmotionTitle item = new EmotionTitle();
            JSONObject obj = json.optJSONObject(i);
            if (obj != null) {
                item.key = obj.optString("md5");
                item.value = obj.optString("url");
            }
            result.add(item);
        }
        return result;
    }


    /**
     * version is a long but is filled from optInt, so it only ever holds int-range values.
     */
    public static class StickerListResult {
        public List<Emotion> items;
        public long version;
        public int counts;
    }

}
