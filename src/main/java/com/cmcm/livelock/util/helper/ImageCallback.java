package com.cmcm.livelock.util.helper;

/**
 * Receives the local path of the default image (DefaultImageHelper).
 */
public interface ImageCallback {
    void onImageReady(String path);
}
