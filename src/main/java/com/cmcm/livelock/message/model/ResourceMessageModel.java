/*
 * Fills the title and content from string resources through the application's base context when
 * resolveResources is called; an id of zero or less leaves that field unchanged, and matches
 * compares type and id only.
 */
package com.cmcm.livelock.message.model;

import android.content.Context;

import com.cmcm.livelock.security.App;

public class ResourceMessageModel extends BaseMessage {

    protected int titleResId;
    protected int textResId;

    public void resolveResources() {
        Context context = App.getInstance().getBaseContext();
        if(this.titleResId > 0) {
            this.setTitle(context.getString(this.titleResId));
        }
        if(this.textResId > 0) {
            this.setContent(context.getString(this.textResId));
        }
    }

    @Override
    public boolean isSummary() {
        return false;
    }

    @Override
    public boolean matches(NotificationItem message) {
        return message.getType() == getType() && this.getId() == message.getId();
    }

}
