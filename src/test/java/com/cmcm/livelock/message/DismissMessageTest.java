/*
 * Launches the system with two apps and the listener bound, posts a message from each with the
 * screen off, and then tests three ways rows change. A left swipe on a row must cancel that row's
 * active notification and no other. A cancel by the posting app must clear both the row and the
 * notification. A second post under the same id must merge into one row with a count. SystemSide
 * keeps the active notifications that active(key) looks up, as well as the rows read from the
 * cover.
 */
package com.cmcm.livelock.message;

import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Swiping a message row to the left dismisses it and cancels its notification in the status bar; a
 * notification its app cancels leaves the cover too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DismissMessageTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void swipedAwayMessageCancelsItsNotificationAndCancelledOneLeaves() throws Exception {
        SystemSide system = SystemSide.launch("com.tencent.mm", "WeChat", "org.telegram.messenger", "Telegram");
        Host host = system.host;
        system.bindListener();
        host.screenOff();
        // The posted notifications are kept so their keys can be looked up after the swipe and the
        // cancel.
        StatusBarNotification wechat = system.post("com.tencent.mm", 1, system.message("Ann", "hello"));
        StatusBarNotification telegram = system.post("org.telegram.messenger", 7, system.bigText("Bob", "see you at 8"));
        host.screenOn();
        system.until(() -> system.rows().size() == 2);
        // The message posted later heads the list, so index 0 holds the second app's row.
        assertEquals(Arrays.asList("Bob|see you at 8|", "Ann|hello|"), system.rows());

        // Index 1 is the row of the message posted first.
        system.swipeLeft(1);
        assertTrue(system.until(() -> system.active(wechat.getKey()) == null));
        // The swipe cancels only its own notification; the other key must still be active.
        assertNotNull(system.active(telegram.getKey()));
        // The row goes only after the removal is reported through the listener, which is why the
        // wait for one row follows this call.
        system.removed(wechat);
        system.until(() -> system.rows().size() == 1);
        assertEquals(Collections.singletonList("Bob|see you at 8|"), system.rows());

        system.cancelledByApp(telegram);
        system.until(() -> system.rows().isEmpty());
        assertEquals(Collections.emptyList(), system.rows());
        assertNull(system.active(telegram.getKey()));

        // a chat's two messages share a row: it shows the newer one and tells of the other
        system.post("com.tencent.mm", 2, system.message("Carl", "hello"));
        // Same package and id as the post before it, so the notification is updated rather than
        // added; its text repeats a count in brackets and the sender.
        system.post("com.tencent.mm", 2, system.message("Carl", "[2]Carl: there?"));
        system.until(() -> system.rows().size() == 1);
        // Rows read as title|content|count: the prefix is removed from the content, and the count
        // becomes 2.
        assertEquals(Collections.singletonList("Carl|there?|2"), system.rows());
        TextView more = ((ViewGroup) host.view(R.id.kk)).getChildAt(0).findViewById(R.id.lw);
        // A hidden label yields an empty string, so the check fails unless the text is both set
        // and shown.
        assertEquals("+1 more", more.isShown() ? more.getText().toString() : "");
    }
}
