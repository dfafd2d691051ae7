/*
 * A Volley error carrying the reply's non-zero result code, which error listeners can read from
 * code; toString appends the code.
 */
package com.cmcm.livelock.community.video;

import com.android.volley.VolleyError;

public class CommunityError extends VolleyError {
    public final int code;

    public CommunityError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return super.toString() + ", CommunityError code: " + code;
    }
}
