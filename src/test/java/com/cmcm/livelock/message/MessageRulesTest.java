/*
 * Checks the parsing and grouping rules directly, without screens. NotificationParser maps a
 * package name to a model class, and for the SMS package that class depends on Build.BRAND.
 * Notifications built here are parsed into AbstractNotificationMessage lists. The helpers wrap a
 * real Notification in a StatusBarNotification. rows feeds the parsed messages to the
 * MessageManager2 singleton and renders its grouped rows as title|content|count strings. The
 * singleton keeps its rows between calls, so the second call in the grouping test sees the first
 * call's rows as well.
 */
package com.cmcm.livelock.message;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.alterel.notification.NotificationParser;
import com.cmcm.livelock.message.model.AbstractNotificationMessage;
import com.cmcm.livelock.message.model.AvatarBitmapLoader;
import com.cmcm.livelock.message.model.BracketPrefixNotificationModel;
import com.cmcm.livelock.message.model.ChatMessage;
import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.message.model.InCallMessage;
import com.cmcm.livelock.message.model.ZapZapNotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the message jobs rest on: which model parses an app's notification, and how parsed messages
 * group into the cover's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MessageRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private StatusBarNotification sbn(String pkg, int id, Notification n) {
        // The package is passed as both package and op package, with a null tag, uid and pid 0,
        // the current user, and the notification's when as the post time.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, n.when);
    }

    private Notification message(String title, String text, Notification.Style style) {
        // The when value is set to now, and sbn copies it as the post time, so posts made later
        // carry later times.
        return new Notification.Builder(context).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis()).setStyle(style).build();
    }

    private List<AbstractNotificationMessage> parse(String pkg, int id, Notification n) {
        // A list is returned because one notification can yield several messages, as the inbox
        // case below shows.
        return NotificationParser.parseNotification(sbn(pkg, id, n), false);
    }

    @Test
    public void eachAppGetsItsModelAndTheStockSmsAppOneByBrand() {
        assertEquals(BracketPrefixNotificationModel.class, NotificationParser.PackageClassMap.getClassFor("com.tencent.mm"));
        assertEquals(InCallMessage.class, NotificationParser.PackageClassMap.getClassFor("com.Slack"));
        // Each brand is set just before its lookup, since the class chosen for the SMS package
        // follows Build.BRAND at lookup time; three brands give three different classes.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        assertEquals(AvatarBitmapLoader.class, NotificationParser.PackageClassMap.getClassFor("com.android.mms"));
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "LGE");
        assertEquals(ChatMessage.class, NotificationParser.PackageClassMap.getClassFor("com.android.mms"));
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "nokia");
        assertEquals(InCallMessage.class, NotificationParser.PackageClassMap.getClassFor("com.android.mms"));

        // ZapZap, a Telegram fork, lists its chats' lines in one notification: each line is a
        // ZapZap message of its sender (not a Telegram one)
        List<AbstractNotificationMessage> lines = parse("org.telegram.messenger.erick", 4, message("ZapZap", "2 new messages",
                new Notification.InboxStyle().addLine("Ann: hello").addLine("Bob: see you")));
        // One message for each inbox line, not one for the whole notification.
        assertEquals(2, lines.size());
        for (AbstractNotificationMessage m : lines) {
            assertTrue(m instanceof ZapZapNotificationModel);
            // Every line parsed from the notification carries the same type code.
            assertEquals(1031, m.getType());
        }
        // The titles come out in the reverse of the order the lines were added: the last line
        // added is first.
        assertEquals(Arrays.asList("Bob", "Ann"), Arrays.asList(lines.get(0).getTitle(), lines.get(1).getTitle()));

        // WeChat's updated notification repeats a count and the sender before the text
        AbstractNotificationMessage wechat = parse("com.tencent.mm", 1, message("Ann", "[12]Ann: are you there?", null)).get(0);
        // The bracketed count and the sender before the colon are removed, leaving only the text
        // itself.
        assertEquals("are you there?", wechat.getContent());

        // LG's SMS app: a sender that is a phone number keeps its country code
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "LGE");
        Notification sms = message("+1 555 0100", "hi", null);
        // The ticker repeats the sender before " : "; the title parsed from it must keep the
        // leading plus and the country digits.
        sms.tickerText = "+1 555 0100 : hi";
        assertEquals("+1 555 0100", parse("com.android.mms", 5, sms).get(0).getTitle());
    }

    /** Hands each parsed message to the cover's list as the message manager does. */
    private List<String> rows(Object[]... posts) {
        // The singleton is initialized on every call and is not cleared, so rows from earlier
        // calls remain.
        MessageManager2 list = MessageManager2.getInstance();
        list.init(context);
        for (Object[] post : posts) {
            for (AbstractNotificationMessage m : parse((String) post[0], (Integer) post[1], (Notification) post[2])) {
                // Messages without a valid title are dropped before they reach the list, as in the
                // message manager.
                if (m.hasValidTitle()) {
                    list.onMessage(m.getSuperChangeType(), m);
                }
            }
            // Idling the main looper for 500 ms after each post lets the list's posted work finish
            // before the next post or the final read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        List<String> out = new ArrayList<>();
        for (GroupedNotification row : list.getMessages()) {
            // For example, two posts under one chat give "title|newest content|2".
            out.add(row.getTitle() + "|" + row.getContent() + "|" + row.getCount());
        }
        return out;
    }

    @Test
    public void messagesGroupOneRowAChatNewestFirst() {
        Notification.Style big = new Notification.BigTextStyle();
        // The first and third posts share package and id 1, so they merge into one row with count
        // 2 and the newest content, and that row sorts above the other. In the next call, both
        // posts share an id and merge into one row titled by the app, with "sender: text" as
        // content and count 1. That row is listed first, above the two rows the singleton kept.
        assertEquals(Arrays.asList("Ann|there?|2", "Bob|hi|1"), rows(
                new Object[]{"com.tencent.mm", 1, message("Ann", "hello", null)},
                new Object[]{"com.tencent.mm", 2, message("Bob", "hi", null)},
                new Object[]{"com.tencent.mm", 1, message("Ann", "[2]Ann: there?", null)}));
        // WhatsApp's one-message layout names no chat: the newest replaces the row's message
        assertEquals(Arrays.asList("WhatsApp|Carl: bye|1", "Ann|there?|2", "Bob|hi|1"), rows(
                new Object[]{"com.whatsapp", 1, message("Dora", "hi", new Notification.BigTextStyle().bigText("hi"))},
                new Object[]{"com.whatsapp", 1, message("Carl", "bye", new Notification.BigTextStyle().bigText("bye"))}));
    }
}
