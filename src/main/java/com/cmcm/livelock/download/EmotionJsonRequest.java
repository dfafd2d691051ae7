package com.cmcm.livelock.download;

import com.android.volley.j;
import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.p;
import com.cmcm.livelock.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionJsonRequest extends n<JSONObject> {
    /**
     * One empty header map, shared by every instance, is returned from i().
     */
    private static HashMap<String, String> headers;
    private p.b_2<JSONObject> listener;

    static {
        headers = new HashMap<String, String>();
    }

    public EmotionJsonRequest(String url, p.b_2<JSONObject> listener, p.a_2 errorListener) {
        this(0, url, errorListener);
        this.listener = listener;
        a(false);
        LogUtil.info("test","URl: "+url);
    }

    public EmotionJsonRequest(int method, String url, p.a_2 errorListener) {
        super(method, url, errorListener);
    }

    @Override
    public Map<String, String> i() {
        return headers;
    }

    @Override
    protected p<JSONObject> a(j response) {
        p<JSONObject> result;
        try {
            String jsonString;
            // The body is always decoded as UTF-8. Decode and JSON errors are wrapped as an error
            // result instead of being thrown.
            jsonString = new String(response.b,"UTF-8");
            result = p.a(new JSONObject(jsonString), com.android.volley.toolbox.c_2.a(response));
        } catch (UnsupportedEncodingException e) {
            result = p.a(new l(e));
        }catch (JSONException je) {
            result =  p.a(new l(je));
        }
        return result;
    }

    @Override
    protected void a(JSONObject response) {
        // listener is set only by the three-argument constructor.
        listener.a(response);
    }
}
