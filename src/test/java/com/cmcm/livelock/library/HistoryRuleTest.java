package com.cmcm.livelock.library;

import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * What watching adds to the history: videos of the servers (the feed's, the community's, the user's own
 * uploads), but not the user's own files made on the device (they are listed in Creations, and the history's
 * clean-up deletes files).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryRuleTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void historyTakesServerVideosButNotTheUsersOwnFiles() {
        VideoInfoModel model = VideoInfoModel.getInstance();
        model.addToHistory(video("1001", VideoInfo.NOT_LOCAL, 2));
        model.addToHistory(video("made", VideoInfo.LOCAL, 0));
        model.addToHistory(video("c1", VideoInfo.LOCAL, Category.COMMUNITY_VERSION));
        model.addToHistory(video("c3", VideoInfo.NOT_LOCAL, Category.COMMUNITY_VERSION));

        List<String> ids = new ArrayList<>();
        for (VideoInfo v : model.getHistoryVideos()) {
            ids.add(v.getVideoId());
        }
        ids.sort(null);
        assertEquals(Arrays.asList("1001", "c1", "c3"), ids);
    }

    private static VideoInfo video(String id, int localCopy, int category) {
        VideoInfo v = new VideoInfo();
        v.setVideoId(id);
        v.setLocalCopy(localCopy);
        v.setCategoryId(category);
        return v;
    }
}
