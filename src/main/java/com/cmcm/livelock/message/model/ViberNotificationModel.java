/*
 * Reads the sender and text from the ticker. When the ticker has no ": ", the notification is
 * treated as a header group and each of its sub-lines becomes a copied item. The header-group and
 * last-line flags set here feed hasSameSender and getDefaultChangeType. An empty ticker, or one
 * equal to the app's name, clears title and content and shows the message.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class ViberNotificationModel extends AbstractNotificationMessage {

    /**
     * Set on this object and then on every split item. Two messages only share a sender when their
     * header-group states match.
     */
    private boolean isHeaderGroup = false;
    /**
     * True only on the item built from the final sub-line, which gives it change type 0.
     */
    private boolean isLastLine = false;

    public ViberNotificationModel() {
        super(1046);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        String content = getTicker();
        if (!StringUtils.isEmpty(content) && !content.equalsIgnoreCase("viber")) {
            // For example, "Ann: hi" gives title Ann and content hi. A ticker that starts with ":
            // " clears the fields and hides the message.
            int colonPos = content.indexOf(": ");

            if (colonPos != -1) {
                if (colonPos == 0) {
                    setTitle((String) null);
                    setContent((String) null);
                    setShouldShow(false);
                } else {
                    String title2 = content.substring(0, colonPos);
                    String content2 = content.substring(colonPos + ": ".length());

                    setTitle(title2);
                    setContent(content2);

                    setShouldShow(true);
                }
            } else {
                isHeaderGroup = true;

                List<String> subLines = getSubLines();
                // Sub-lines before index 4 (Lollipop on) or index 3 (earlier) are skipped. With 6
                // sub-lines on Lollipop, items are built from indices 4 and 5, and this object
                // keeps its own title and content.
                int offset = lollipopOrLater ? 4 : 3;

                if (subLines.size() > offset) {
                    for (int i = offset; i < subLines.size(); i++) {
                        ViberNotificationModel inboxItem = new ViberNotificationModel();
                        inboxItem.copyFrom(this);
                        // The flags are copied explicitly after copyFrom. The last item then
                        // overrides isLastLine below.
                        inboxItem.isHeaderGroup = isHeaderGroup;
                        inboxItem.isLastLine = isLastLine;
                        inboxItem.setContent(subLines.get(i));
                        if (i == subLines.size() - 1) {
                            inboxItem.isLastLine = true;
                        }
                        // Each item is inserted at index 0, so later sub-lines end up ahead of
                        // earlier ones and the final line comes first in result.
                        result.add(0, inboxItem);
                    }
                }
            }
        } else {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(true);
        }
    }

    @Override
    protected final boolean hasSameSender(AbstractNotificationMessage newMessage) {
        // Two header-group items always match, two ordinary items defer to the base check, and
        // mixed pairs or messages of another class never match.
        if (!(newMessage instanceof ViberNotificationModel)) { return false; }

        if (isHeaderGroup && ((ViberNotificationModel) newMessage).isHeaderGroup) { return true; }
        if (!isHeaderGroup && !((ViberNotificationModel) newMessage).isHeaderGroup) {
            return super.hasSameSender(newMessage);
        }
        return false;
    }

    @Override
    public final int getDefaultChangeType() {
        return isLastLine ? 0 : super.getDefaultChangeType();
    }
}
