package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;

import com.alterel.app.util.StringUtils;

import java.util.List;

/**
 * Stock SMS apps: the ticker reads "sender: text". A contact photo found for the sender becomes
 * the icon. Any other ticker hides the message.
 */
public class DefaultSmsMessage extends FlaggedMessage {

    public DefaultSmsMessage() {
        super(2);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String ticker = getTicker();
        int colon = StringUtils.isEmpty(ticker) ? -1 : ticker.indexOf(": ");
        if (colon > 0) {
            setTitle(ticker.substring(0, colon));
            setContent(ticker.substring(colon + 2));
            Bitmap avatar = AvatarBitmapLoader.loadAvatar(getTitle(), new StringBuilder());
            if (avatar != null) {
                setIcon(avatar);
            }
            setShouldShow(true);
        } else {
            ensureCloudRules();
            setShouldShow(false);
        }
    }
}
