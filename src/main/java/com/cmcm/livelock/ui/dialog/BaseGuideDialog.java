/*
 * Base for guide overlays drawn into a host ViewGroup. Subclasses locate their views in init, show
 * and hide them, and report a user action through the stored ActionCallback.
 */
package com.cmcm.livelock.ui.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.AgencyActivity;
import com.cmcm.livelock.ui.cover.CoverManager;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.ui.dialog.action.ActionCallback;

public abstract class BaseGuideDialog {

    public abstract void init();
    public abstract void show(Bitmap background, ActionCallback callback);
    public abstract void hide();
    public abstract boolean isShowing();

    protected ViewGroup container;
    protected ActionCallback listener;

    /**
     * init runs inside this constructor, after container is set but before any subclass
     * constructor body. Subclass init can therefore rely only on container.
     */
    public BaseGuideDialog(ViewGroup viewGroup) {
        container = viewGroup;
        init();
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Hides the guide and sends the cover manager's default message, then launches AgencyActivity.
     * NEW_TASK is needed because the intent is started from the application context rather than an
     * activity.
     */
    protected void openAgencyPage() {
        hide();
        CoverManager.getInstance().sendDefaultMessage();
        Intent intent = new Intent(App.getInstance(), AgencyActivity.class);
        intent.putExtra("extra_msg_guide_from_type", 4);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(App.getInstance(), intent);
    }
}
