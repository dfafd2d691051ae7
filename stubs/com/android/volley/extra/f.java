/*
 * Stand-in for the vendor's Volley add-on (com.android.volley.extra): a request whose response is
 * the raw body bytes.
 */
package com.android.volley.extra;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class f extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public f(int method, String url, Response.Listener<byte[]> listener,
             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
