/*
 * Turns a message-app notification into one or more display items and records a conversation Uri
 * per title for later launches. rebuildJellyBean uses setSubLines when the package filter accepts
 * the app and collectWhatsAppMessagesFallback otherwise. Both split inbox sub-lines into copied
 * items, diff them against the previous update, and store the content Uri. The static
 * previousMessages, previousWasNamed and conversationUris are shared by every instance, so each
 * rebuild depends on the ones before it, and launch reads the map filled during rebuild.
 */
package com.cmcm.livelock.message.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.notification.parser.core.PendingAction;
import com.alterel.notification.NotificationParser;
import com.alterel.app.util.StringUtils;
import com.cmcm.livelock.security.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WhatsAppNotificationModel extends ConditionalMessage {

    /**
     * Holds the sub-line list of the last update that produced inbox items. While it is null, no
     * line is filtered out as already seen.
     */
    private static List<String> previousMessages = null;
    /**
     * Records whether that last update had a title other than the app's name; it starts as true.
     * An update titled with the app's name is only diffed when the previous one was also titled
     * that way.
     */
    private static boolean previousWasNamed = true;

    /**
     * Maps conversation titles to content Uris. Both rebuild paths write to it, and launch reads
     * it. An entry is overwritten when the same title appears again, and nothing here removes
     * entries.
     */
    private final static Map<String, Uri> conversationUris = new HashMap<String, Uri>();

    /**
     * Set when the notification data reports a summary. It also steers the no-sub-line branch
     * below and makes getDefaultChangeType return 2 when the package is accepted.
     */
    private boolean isSummary = false;
    /**
     * Set only by the rename branch of setSubLines. It keeps getDefaultChangeType from returning
     * 3.
     */
    private boolean isFallback = false;
    /**
     * Whether the package filter accepts the app's package. It is fixed at construction and
     * chooses both the rebuild path and the change type.
     */
    private final boolean whatsAppInstalled;

    public WhatsAppNotificationModel() {
        super(1002);
        this.whatsAppInstalled = NotificationParser.getPackageFilter().accept("com.whatsapp");
    }

    @Override
    protected final void rebuildJellyBean(List<AbstractNotificationMessage> result) {
        if (whatsAppInstalled) {
            setSubLines(result);
        } else {
            collectWhatsAppMessagesFallback(result);
        }
    }

    private void setSubLines(List<AbstractNotificationMessage> result) {
        List<String> lines = getSubLines();
        boolean shouldShow = true;
        boolean handled = false;

        if (getNotificationData().isSummary()) {
            isSummary = true;
        }

        // A summary with no sub-lines has its "Sender @ Group" title rewritten. For example, "Ann
        // @ Team" with content hi gives title Team and content "Ann: hi". This object itself is
        // then added to result, and the id < length - 3 check needs text after " @ ".
        if (isSummary && lines.isEmpty()) {
            String title = getTitle();
            int id = title.indexOf(" @ ");
            if (id != -1 && id < title.length() - 3) {
                String phrase = title.substring(id + 3);
                String group = title.substring(0, id);

                setTitle(phrase);
                setContent(group + ": " + getContent());
            }
            setShouldShow(true);
            result.add(this);
        } else {
            String originalTitle = getTitle();
            // The first offset sub-lines (4 from Lollipop on, 3 before) are never treated as
            // messages. lines.size() >= offset also guarantees there is at least one line to fall
            // back on.
            int offset = lollipopOrLater ? 4 : 3;
            if (lines.size() >= offset) {
                // List of new messages
                List<String> newLines = new ArrayList<String>();

                // A title other than the app's name means each line is plain text for that chat.
                // Otherwise each line carries its own "Sender: text".
                boolean titleNamed = !getTitle().toLowerCase().equals("whatsapp");

                // Removing each previous message line once leaves only unseen lines. For example,
                // with offset 3, previous [h,h,h,a,b] and current [h,h,h,a,b,c] leave [c].
                // List.remove(Object) drops one occurrence per call, so a repeated identical line
                // survives only for its extra repeats.
                if (previousMessages != null && (titleNamed || !previousWasNamed)) {
                    newLines.addAll(lines.subList(offset, lines.size()));

                    // Drop lines that were already seen in the previous update
                    for (int s = offset; s < previousMessages.size(); s++) {
                        newLines.remove(previousMessages.get(s));
                    }
                }

                // Fall back to the newest line when no new lines were found
                if (newLines.size() == 0) {
                    newLines.add(lines.get(lines.size() - 1));
                }

                // shouldShow ends up reflecting only the last line processed. In an unnamed
                // update, a final line without ": " turns it false even if earlier lines set it
                // true. The value is applied to this object, not to the copies.
                shouldShow = false;
                for (String line : newLines) {
                    WhatsAppNotificationModel inboxItem = new WhatsAppNotificationModel();
                    inboxItem.copyFrom(this);
                    if (titleNamed) {
                        inboxItem.setContent(line);
                        shouldShow = true;
                    } else {
                        int index = line.indexOf(": ");
                        if (index != -1) {
                            String content = line.substring(index + 2);
                            String sender = line.substring(0, index);
                            int index2 = line.indexOf(" @ ");
                            // This uses the same " @ " split as summaries, but it searches the
                            // whole line and checks against the sender's length. A " @ " that
                            // appears only after the colon is therefore ignored; "Ann @ Team: hi"
                            // gives title Team and content "Ann: hi".
                            if (index2 != -1 && index2 < sender.length() - 3) {
                                inboxItem.setTitle(sender.substring(index2 + 3));
                                inboxItem.setContent(sender.substring(0, index2) + ": " + content);
                            } else {
                                inboxItem.setTitle(sender);
                                inboxItem.setContent(content);
                            }
                            shouldShow = true;
                        } else {
                            shouldShow = false;
                        }
                    }
                    result.add(inboxItem);
                }

                // Only the inbox branch updates the shared diff state.
                previousMessages = lines;
                previousWasNamed = titleNamed;
                handled = true;
            } else if ((lines.size() != getLines().size()
                && (lollipopOrLater || lines.size() != 0))
                || getTitle().toLowerCase().equals("whatsapp")
                || isSummary) {

                // Suppression is skipped only on Lollipop or later when there are no sub-lines and
                // the ticker is empty. In that case shouldShow stays true.
                if (!lollipopOrLater || lines.size() != 0
                    || !StringUtils.isEmpty(getTicker())) {
                    shouldShow = false;
                }

            } else {

                // A lone message from a named chat becomes a hidden fallback item. Title Ann with
                // content hi becomes the app's name as title and "Ann: hi" as content.
                isFallback = true;

                markHidden();

                String message = getTitle() + ": " + getContent();

                setContent(message);
                setTitle("WhatsApp");

                handled = true;
            }

            // The Uri key uses the title as read before any rewrite, cut to the part after " @ "
            // when text follows it. For example, "Ann @ Team" is keyed as Team.
            String title = originalTitle;
            int id = title.indexOf(" @ ");
            if (id != -1 && id < title.length() - 3) {
                String conversationTitle = title.substring(id + 3); // Get the conversation title
                title = conversationTitle;
            }

            // If any link in the action, intent or data chain is null, no Uri is stored.
            PendingAction contentAction = getNotificationData().getContentAction();
            if (contentAction != null) {
                Intent resultIntent = contentAction.getIntent();
                if (resultIntent != null) {
                    Uri uri = resultIntent.getData();
                    if (uri != null) {
                        conversationUris.put(title, uri);
                    }
                }
            }

            // Branches that neither split nor renamed the message clear title and content. The
            // show flag computed above is applied in every branch.
            if (!handled) {
                setTitle((String) null);
                setContent((String) null);
            }

            setShouldShow(shouldShow);
        }
    }

    /**
     * Follows the same flow as setSubLines, used when the filter rejects the package. There are
     * three differences: summaries get no special handling, the suppress branch ignores isSummary,
     * and the rename branch leaves isFallback false.
     */
    private void collectWhatsAppMessagesFallback(List<AbstractNotificationMessage> result) {
        List<String> lines = getSubLines();
        boolean shouldShow = true;
        boolean handled = false;

        String originalTitle = getTitle();
        int offset = lollipopOrLater ? 4 : 3;
        if (lines.size() >= offset) {
            // List of new messages
            List<String> newLines = new ArrayList<String>();

            boolean titleNamed = !getTitle().toLowerCase().equals("whatsapp");

            // This path shares the static diff state with setSubLines, so updates through either
            // path affect the other's next diff.
            if (previousMessages != null && (titleNamed || !previousWasNamed)) {
                newLines.addAll(lines.subList(offset, lines.size()));

                // Drop lines that were already seen in the previous update
                for (int s = offset; s < previousMessages.size(); s++) {
                    newLines.remove(previousMessages.get(s));
                }
            }

            // Fall back to the newest line when no new lines were found
            if (newLines.size() == 0) {
                newLines.add(lines.get(lines.size() - 1));
            }

            shouldShow = false;
            for (String line : newLines) {
                WhatsAppNotificationModel inboxItem = new WhatsAppNotificationModel();
                inboxItem.copyFrom(this);
                if (titleNamed) {
                    inboxItem.setContent(line);
                    shouldShow = true;
                } else {
                    int index = line.indexOf(": ");
                    if (index != -1) {
                        String content = line.substring(index + 2);
                        String sender = line.substring(0, index);
                        int index2 = line.indexOf(" @ ");
                        if (index2 != -1 && index2 < sender.length() - 3) {
                            inboxItem.setTitle(sender.substring(index2 + 3));
                            inboxItem.setContent(sender.substring(0, index2) + ": " + content);
                        } else {
                            inboxItem.setTitle(sender);
                            inboxItem.setContent(content);
                        }
                        shouldShow = true;
                    } else {
                        shouldShow = false;
                    }
                }
                result.add(inboxItem);
            }

            // Stores this update for the next diff, exactly as the accepted-package path does.
            previousMessages = lines;
            previousWasNamed = titleNamed;
            handled = true;
        } else if ((lines.size() != getLines().size()
            && (lollipopOrLater || lines.size() != 0))
            || getTitle().toLowerCase().equals("whatsapp")) {

            if (!lollipopOrLater || lines.size() != 0
                || !StringUtils.isEmpty(getTicker())) {
                shouldShow = false;
            }

        } else {

            // Marks the message hidden and folds the title into the content, as in the
            // accepted-package rename.
            markHidden();

            String message = getTitle() + ": " + getContent();

            setContent(message);
            setTitle("WhatsApp");

            handled = true;
        }

        String title = originalTitle;
        int id = title.indexOf(" @ ");
        if (id != -1 && id < title.length() - 3) {
            String conversationTitle = title.substring(id + 3); // Get the conversation title
            title = conversationTitle;
        }

        PendingAction contentAction = getNotificationData().getContentAction();
        if (contentAction != null) {
            Intent resultIntent = contentAction.getIntent();
            if (resultIntent != null) {
                Uri uri = resultIntent.getData();
                if (uri != null) {
                    conversationUris.put(title, uri);
                }
            }
        }

        if (!handled) {
            setTitle((String) null);
            setContent((String) null);
        }

        setShouldShow(shouldShow);
    }

    @Override
    protected final boolean isSimilarTo(AbstractNotificationMessage other) {
        return super.compareMessages(other, true, true, true);
    }

    /**
     * Opens the package's conversation activity in a new task with the stored Uri. It returns
     * false for a null context or Uri, or when startActivity throws, in which case the exception
     * is printed.
     */
    private boolean launchConversation(Context context, Uri uri) {
        boolean res = false;
        if (context != null && uri != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.whatsapp",
                "com.whatsapp.Conversation"));
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    @Override
    protected final void launch() {
        boolean opened = false;

        // The lookup uses the current title. A split item titled by its sender only finds a Uri if
        // one was stored under that same text.
        if (conversationUris.containsKey(getTitle())) {
            Uri uri = conversationUris.get(getTitle());
            if (NotificationParser.getContext() != null) {
                opened = launchConversation(NotificationParser.getContext(), uri);
            }
        }

        // Fallback to launching the app
        if (!opened) {
            // If no conversation opened, the app is started directly when there is no content
            // action; otherwise the base launch runs.
            if (getNotificationData().getContentAction() == null) {
                launchWhatsApp();
            } else {
                super.launch();
            }
        }
    }

    /**
     * Uses the application instance's package manager. Any exception, including one from a missing
     * launch intent, is printed and the launch is dropped.
     */
    private void launchWhatsApp() {
        Intent launchIntent = null;
        try {
            Context appContext = App.getInstance();
            launchIntent = appContext.getPackageManager()
                .getLaunchIntentForPackage("com.whatsapp");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDefaultChangeType() {
        // When the package is accepted, summaries return 2 and non-fallback items return 3.
        // Otherwise the base value is used.
        if (whatsAppInstalled) {
            if (isSummary) {
                return 2;
            } else if (!isFallback) {
                return 3;
            }
        }
        return super.getDefaultChangeType();
    }
}
