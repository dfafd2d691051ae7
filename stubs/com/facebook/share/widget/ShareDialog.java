/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): the share dialog. Sharing to Facebook
 * is a service not rebuilt here: show() shares nothing and reports a cancel to the registered
 * callback.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> shareCallback) {
        callback = shareCallback;
    }

    public void show(ShareLinkContent content) {
        reportCancel();
    }

    public void show(ShareVideoContent content) {
        reportCancel();
    }

    private void reportCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
