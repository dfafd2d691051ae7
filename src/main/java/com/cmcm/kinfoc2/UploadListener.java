package com.cmcm.kinfoc2;

/**
 * Called by Uploader: flush() when cached records should be sent, upload() with a ready payload.
 */
public interface UploadListener {
    void flush();

    void upload(String text);
}
