/*
 * Callback that receives the emotion chosen for a message and how it matched.
 */
package com.cmcm.livelock.message;

import com.cmcm.livelock.bean.Emotion;

public interface MatchCallback {
 
    void onMatched(Emotion emotion, int matchedType);
 
}
