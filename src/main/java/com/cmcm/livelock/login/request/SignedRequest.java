package com.cmcm.livelock.login.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

/**
 * Community API request: posts its JSON body (UTF-8, application/json) and hands the parsed
 * result to the listener.
 */
public abstract class SignedRequest<T> extends JsonRequest<T> {

    /**
     * True when the request needs no signed-in user (its body carries no user token).
     */
    protected boolean anonymous;

    public SignedRequest(int method, String url, String body, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
