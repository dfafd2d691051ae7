/*
 * Replaces the parsed texts with the app label of the package "com.beetalk" and the ticker, and
 * hides notifications that have no ticker.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.PackageUtils;
import com.alterel.app.util.StringUtils;

import java.util.List;

public final class BeetalkMessage extends AbstractNotificationMessage {

    public BeetalkMessage() {
        super(1052);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String ticker = getTicker();
        // A blank ticker clears title and content and hides the message.
        if (StringUtils.isBlank(ticker)) {
            setTitle(null);
            setContent(null);
            setShouldShow(false);
        } else {
            String appName = null;
            // If the label lookup throws, the message is hidden. If it returns null without
            // throwing, the fillTexts values stay and visibility is left to hasValidTitle.
            try {
                appName = PackageUtils.getAppLabel("com.beetalk");
            } catch (RuntimeException e) {
                e.printStackTrace();
                setTitle(null);
                setContent(null);
                setShouldShow(false);
            }
            if (appName != null) {
                setTitle(appName);
                setContent(getTicker());
                setShouldShow(true);
            }
        }
    }

}
