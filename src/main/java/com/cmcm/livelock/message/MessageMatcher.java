/*
 * Singleton that picks an Emotion for a package name. It asks EmotionLoaderManager for the
 * emotions and reports, through MatchCallback, the first one that has a title contained in the
 * package name, ignoring case, with type 1. Otherwise it reports null with 0. Only the most recent
 * request can match: if another call replaced currentPackage before the load finished, the older
 * request gets null with 0.
 */
package com.cmcm.livelock.message;

import android.text.TextUtils;

import com.cmcm.livelock.bean.Emotion;
import com.cmcm.livelock.download.EmotionLoaderManager;
import com.cmcm.livelock.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageMatcher {
 
    private static MessageMatcher instance = new MessageMatcher();
    private final Object lock = new Object();
    /**
     * Most recently requested package; it is compared with each request's package when emotions
     * arrive.
     */
    private String currentPackage;
 
    public static MessageMatcher getInstance() {
        return instance;
    }
 
    private MessageMatcher() {/* empty */}
 
    /**
     * A blank package name returns without ever calling the callback. An empty or null load gives
     * null with 0.
     */
    public void matchMessage(final String packageName, final MatchCallback callback) {
        if (StringUtils.isBlank(packageName))
            return;
 
        currentPackage = packageName;
        EmotionLoaderManager.getInstance().loadEmotions(new EmotionLoaderManager.OnEmotionsLoadedListener() {
            @Override
            public void onEmotionsLoaded(List<Emotion> emotions) {
                if (emotions == null || emotions.isEmpty()) {
                    if (callback != null) {
                        callback.onMatched(null, 0);
                    }
                } else {
                    dispatchMatches(packageName, emotions, callback);
                }
            }
        });
    }
 
    private void dispatchMatches(String packageName, List<Emotion> emotions, MatchCallback callback) {
        synchronized (lock) {
            if (!TextUtils.equals(currentPackage, packageName)) {
                if (callback != null) {
                    callback.onMatched(null, 0);
                }
                return;
            }
 
            // The loop walks a copy of the loaded list, and emotions are tried in list order, so
            // the first match wins.
            List<Emotion> _lstSplashes = new ArrayList<Emotion>(emotions);
            for (Emotion emotion : _lstSplashes) {
                List<String> names = emotion.getTitles();
                if (names == null || names.isEmpty())
                    continue;
                if (containsKeyword(packageName, names)) {
                    if (callback != null) {
                        callback.onMatched(emotion, 1);
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onMatched(null, 0);
            }
        }
    }
 
    /**
     * Case-insensitive substring test that skips blank titles; for example, package
     * "com.example.weather" and title "Weather" match because "weather" is contained in the
     * package name.
     */
    private boolean containsKeyword(String packageName, List<String> emotions) {
        if (StringUtils.isBlank(packageName))
            return false;
        for (String emotion : emotions) {
            if (StringUtils.isBlank(emotion))
                continue;
            if (packageName.toLowerCase().contains(emotion.toLowerCase()))
                return true;
        }
        return false;
    }
}
