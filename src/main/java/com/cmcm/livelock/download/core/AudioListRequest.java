/*
 * Fetches the audio list with a GET request and turns the JSON body into an AudioListResult.
 * parseNetworkResponse decodes the bytes with the charset named in the response headers, then
 * passes the text to parseAudioList. Empty text, a missing data object, a missing items array or
 * malformed JSON each become a ParseError. Response caching is turned off in the constructor.
 */
package com.cmcm.livelock.download.core;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.livelock.bean.AudioInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListRequest extends com.android.volley.toolbox.JsonRequest<AudioListRequest.AudioListResult> {

    public AudioListRequest(String url, Response.Listener<AudioListResult> listener, Response.ErrorListener errorListener) {
        // In Volley, method 0 is GET; the null body means nothing is sent.
        super(0, url, null, listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<AudioListResult> parseNetworkResponse(NetworkResponse response) {
        Response<AudioListResult> result;
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(parsed)) {
                result = Response.error(new ParseError());
            } else {
                AudioListResult listResult = parseAudioList(parsed);
                if (listResult == null) {
                    result = Response.error(new ParseError());
                } else {
                    result = Response.success(listResult, HttpHeaderParser.parseCacheHeaders(response));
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
     * Returns null instead of throwing when data or items is absent, and the caller maps null to a
     * ParseError. Missing numbers become 0 through optInt.
     */
    private AudioListResult parseAudioList(String jsonStr) throws JSONException {
        JSONObject rootObj = new JSONObject(jsonStr);
        int code = rootObj.optInt("code");
        JSONObject dataObj = rootObj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        int version = dataObj.optInt("version");
        int counts = dataObj.optInt("counts");
        JSONArray itemArray = dataObj.optJSONArray("items");
        if (itemArray == null) {
            return null;
        }

        int length = itemArray.length();
        List<AudioInfo> audios = new ArrayList<AudioInfo>(length);
        // optJSONObject returns null for entries that are not objects, and those are skipped, so 5
        // entries with one string yield 4 audios.
        for (int i = 0; i < length; ++i) {
            JSONObject item = itemArray.optJSONObject(i);
            AudioInfo audio = parseAudio(item);
            if (audio == null) {
                continue;
            }
            audios.add(audio);
        }

        AudioListResult result = new AudioListResult();
        result.code = code;
        result.version = version;
        result.counts = counts;
        result.items = audios;
        return result;
    }

    /**
     * Missing keys give id 0 and empty strings, not nulls, because optInt and optString supply
     * defaults.
     */
    private static AudioInfo parseAudio(JSONObject object) {
        if (object == null) {
            return null;
        }
        AudioInfo audio = new AudioInfo();
        audio.setAudioId(object.optInt("id"));
        audio.setName(object.optString("name"));
        audio.setAudioUrl(object.optString("audio_url"));
        audio.setAudioFileMd5(object.optString("md5"));
        audio.setImageUrl(object.optString("image_url"));
        audio.setDescription(object.optString("description"));
        audio.setSinger(object.optString("singer"));
        audio.setAlbum(object.optString("album"));

        return audio;
    }

    /**
     * code comes from the root object; version, counts and items come from the data object.
     */
    public static class AudioListResult {
        public int code;
        public int version;
        public int counts;
        public List<AudioInfo> items;
    }
}
