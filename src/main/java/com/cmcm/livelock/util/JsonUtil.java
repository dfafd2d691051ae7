/*
 * Reads JSON values with defaults of 0, 0L and the empty string when the object is null or the key
 * is missing. A key that exists but holds a value of the wrong type still throws JSONException
 * from the get call.
 */
package com.cmcm.livelock.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static int optInt(JSONObject json, String key) throws JSONException {
        return json != null && json.has(key) ? json.getInt(key) : 0;
    }
    
    public static long optLong(JSONObject json, String key) throws JSONException {
        return json != null && json.has(key) ? json.getLong(key) : 0l;
    }
    
    public static String optString(JSONObject json, String key) throws JSONException {
        return json != null && json.has(key) ? json.getString(key) : "";
    }

    public static boolean lacksKey(JSONObject r, String key) {
        return !r.has(key);
    }
}
