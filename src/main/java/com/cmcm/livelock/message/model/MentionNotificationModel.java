/*
 * Rewrites mention notifications by reading a name line and a sender line from fixed sub-line
 * positions and pairing the sender with the ticker text. The belowJellyBean and lollipopOrLater
 * flags choose which checks run and which indices are read: offset holds the name line and
 * defaultAvatarRes the sender line. Below Jelly Bean, every message also counts as the same sender
 * and the change type is 0.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class MentionNotificationModel extends AbstractNotificationMessage {

    public MentionNotificationModel() {
        super(1045);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        // An empty ticker clears title and content but still shows the message.
        if (StringUtils.isEmpty(getTicker())) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(true);
        } else {
            List<String> lines = getLines();
            List<String> subLines = getSubLines();
            boolean noNewLines;
            int defaultAvatarRes;
            int offset;
            // Below Jelly Bean, a title equal to the ticker is cleared and shown. From Jelly Bean
            // on, having no sub-lines is treated the same way.
            if (belowJellyBean) {
                if (getTitle().equals(getTicker())) {
                    setTitle((String) null);
                    setContent((String) null);
                    setShouldShow(true);
                    return;
                }
            } else if (subLines.size() == 0) {
                setTitle((String) null);
                setContent((String) null);
                setShouldShow(true);
                return;
            }
            // On Lollipop or later, exactly one more sub-line than lines shows the message
            // unchanged, and indices 1 and 4 are used. Before Lollipop, sub-lines not exceeding
            // lines shows it unchanged, with indices 2 and 3.
            if (lollipopOrLater) {
                noNewLines = subLines.size() - lines.size() == 1;
                defaultAvatarRes = 4;
                offset = 1;
            } else {
                noNewLines = subLines.size() <= lines.size();
                defaultAvatarRes = 3;
                offset = 2;
            }
            if (noNewLines) {
                setShouldShow(true);
            } else if (subLines.size() <= defaultAvatarRes) {
                setTitle((String) null);
                setContent((String) null);
                setShouldShow(false);
            } else {
                String possibleName = subLines.get(offset);
                // The sender split only runs when the name line looks like "@ann", with a leading
                // @ and no space. Otherwise the message is shown unchanged.
                if (possibleName.startsWith("@") && !possibleName.contains(" ")) {
                    String firstLine = subLines.get(defaultAvatarRes);
                    String ticker = getTicker();
                    int senderIndex = firstLine.indexOf(ticker);
                    if (senderIndex == -1 || senderIndex == 0) {
                        setShouldShow(false);
                    } else {
                        // The sender is the text before the ticker, minus the one character just
                        // before it. For example, line "Ann hi" with ticker "hi" gives index 4 and
                        // sender "Ann". A ticker that is missing, or found at index 0, hides the
                        // message instead.
                        String sender = firstLine.substring(0, senderIndex - 1);
                        String content = ticker;
                        setTitle(sender);
                        setContent(content);
                        setShouldShow(true);
                    }
                } else {
                    setShouldShow(true);
                }
            }
        }
    }

    @Override
    protected final boolean hasSameSender(AbstractNotificationMessage newMessage) {
        return belowJellyBean || super.hasSameSender(newMessage);
    }

    @Override
    public final int getDefaultChangeType() {
        return belowJellyBean ? 0 : super.getDefaultChangeType();
    }
}
