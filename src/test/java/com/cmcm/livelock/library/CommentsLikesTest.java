/*
 * Drives a signed-in user through a feed video's preview. The test reads the video's like count
 * from Host.SERVER, likes the video, checks the number on screen and then polls the server until
 * its count rises as well. Last, it posts a comment and reads it back from the server's comment
 * list. Screen steps go through Screens, which waits on the app's clock, while serverLikes and
 * Screens.ask query the server directly over HTTP.
 */
package com.cmcm.livelock.library;

import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.CommentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * A signed-in user likes a feed video in its preview (the count goes up on the screen and on the server) and
 * posts a comment on it (the comment is listed and the server has it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CommentsLikesTest {

    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void likeRaisesTheCountAndAPostedCommentIsListed() throws Exception {
        host = Screens.device();
        // The account preferences are written before launch, so the app starts already signed in
        // as u1.
        Screens.signedIn(host, "u1", "Ann");
        host.launch();
        Screens.tap(host, R.id.j8);
        // The preview gets the video as a parcelable extra; its id and category drive every server
        // lookup below.
        VideoInfo video = host.top().getIntent().getParcelableExtra("extra_video_info");
        // The baseline comes from the server, so the assertions don't depend on a fixed seeded
        // count.
        int likes = serverLikes(video);
        assertEquals(String.valueOf(likes), ((TextView) host.view(R.id.mj)).getText().toString());

        Screens.tap(host, R.id.mi);
        // The screen shows the new count right after the tap, before the server is known to have
        // the like.
        assertEquals(String.valueOf(likes + 1), ((TextView) host.view(R.id.mj)).getText().toString());
        // Polls up to 40 times, running the app's clock 500 ms each time (at most 20 s), and stops
        // as soon as the server's count differs from the baseline.
        for (int i = 0; i < 40 && serverLikes(video) == likes; i++) {
            host.run(500);
        }
        assertEquals(likes + 1, serverLikes(video));

        Screens.tap(host, R.id.mk);
        Screens.waitForScreen(host, CommentActivity.class);
        ((EditText) host.view(R.id.dn)).setText("Nice view");
        Screens.tap(host, R.id.dp);
        Screens.waitForText(host, "Nice view");
        FavoritesHistoryTest.shot(host, "comments.png");
        // Asks for page 1 with 10 per page and expects the new comment as the first item.
        JSONArray listed = Screens.ask("locker.example/livelock/community/video/comment/list",
                new JSONObject().put("key", video.getVideoId()).put("page", 1).put("pagenum", 10))
                .getJSONObject("data").getJSONArray("items");
        assertEquals("Nice view", listed.getJSONObject(0).getString("comment"));
    }

    /**
     * Finds the video in the first page of up to 100 videos of its category and returns its likes.
     * The server's numeric id is compared as a string with the app's id, so id 1001 matches
     * "1001". If the video is not on that page, the method throws, so the test fails instead of
     * reading a wrong count.
     */
    private static int serverLikes(VideoInfo video) throws Exception {
        JSONArray items = Screens.ask("service.example/livelock/category/video/list?cateid=" + video.getCategoryId()
                + "&page=1&pagenum=100", null).getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getLong("id")).equals(video.getVideoId())) {
                return items.getJSONObject(i).getInt("likes");
            }
        }
        throw new AssertionError("not listed: " + video.getVideoId());
    }
}
