package com.cmcm.livelock.download;

import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.cmcm.livelock.bean.Emotion;
import com.cmcm.livelock.cache.Phone;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.message.MatchCallback;
import com.cmcm.livelock.message.MessageMatcher;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * Stickers: the sticker groups come from the stand-in, are kept in the database and refreshed after
 * 6 h; a message whose text names a group's title makes that group rain over the cover.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// the app's classes are instrumented so that their clock (System.currentTimeMillis) is the device's, which the test moves on
@Config(qualifiers = "w360dp-h640dp-hdpi", instrumentedPackages = "com.cmcm.livelock")
public class EmotionRainTest {

    private static final String LIST = "GET service.example/livelock/emoticon/list";

    private Host host;
    private Emotion matched;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void stickerGroupsAreKeptSixHoursAndRainForAMatchingMessage() throws Exception {
        host = new Host();
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        host.launch();
        match("I love you");
        assertEquals(1, matched.getId());
        Phone.await(host, "groups stored", new Callable<Boolean>() {
            public Boolean call() {
                List<Emotion> stored = DaoFactory.getEmotionDao(host.app()).findAll();
                return stored != null && stored.size() == 2;
            }
        });
        assertEquals("[love, heart]", DaoFactory.getEmotionDao(host.app()).findAll().get(0).getTitles().toString());

        // within 6 h the groups are not asked for again
        match("a star is born");
        assertEquals(2, matched.getId());
        assertEquals(1, Phone.count(LIST));
        Phone.later(host, TimeUnit.HOURS.toMillis(6));
        match("heartbeat");
        assertEquals(1, matched.getId());
        Phone.await(host, "groups asked for again", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.count(LIST) == 2;
            }
        });

        // what the message list does with a match when the cover shows: the group's stickers rain
        final ViewGroup parent = (ViewGroup) host.top().findViewById(android.R.id.content);
        final int children = parent.getChildCount();
        EmotionRainManager.getInstance().setEmotionGroup(matched);
        EmotionRainManager.getInstance().show(parent);
        assertEquals(children + 1, parent.getChildCount());
        // memory is collected before the stickers arrive: the rain falls all the same
        System.gc();
        Phone.await(host, "the rain has fallen", new Callable<Boolean>() {
            public Boolean call() {
                return parent.getChildCount() == children;
            }
        });
        assertEquals(1, Phone.count("GET files/emo_heart.png"));
        assertEquals(1, Phone.count("GET files/emo_drop.png"));
    }

    private void match(String text) throws Exception {
        matched = null;
        final boolean[] done = new boolean[1];
        MessageMatcher.getInstance().matchMessage(text, new MatchCallback() {
            @Override
            public void onMatched(Emotion emotion, int count) {
                matched = emotion;
                done[0] = true;
            }
        });
        Phone.await(host, "matched " + text, new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }
}
