/*
 * Shows a falling-emotion animation over a given parent view, using the icons of the current
 * emotion group. show attaches a fresh EmotionRainView and starts loading each entry's image at a
 * fixed 35 dp size. A FlagGroup keyed by the entry keys tracks the loads, and each load callback
 * marks its key whether it succeeds or fails. The onAllSet callback passes the collected bitmaps
 * to the view and starts the animation. The single instance keeps one view and the latest load's
 * flags and keys between calls.
 */
package com.cmcm.livelock.download;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.extra.h;
import com.cmcm.livelock.bean.Emotion;
import com.cmcm.livelock.bean.EmotionTitle;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.widget.emotionrain.EmotionRainView;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.FlagGroup;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmotionRainManager {

    private EmotionRainView rainView;
    private Emotion emotionGroup;
    private int iconSize;
    // The load in progress: its callbacks hold these only weakly.
    private FlagGroup loadingFlags;
    private String[] loadingKeys;
    private static EmotionRainManager INSTANCE = new EmotionRainManager();

    public static EmotionRainManager getInstance() {
        return INSTANCE;
    }

    private EmotionRainManager() {
        // 35 dp is converted to pixels once and used as both the width and the height of every
        // requested icon.
        iconSize = DisplayUtil.dpToPx(35.0F);
    }

    public void show(ViewGroup parent) {
        // Nothing happens until setEmotionGroup has been called, or while a view is still showing.
        if (emotionGroup != null) {
            if (rainView == null || !rainView.isShowing()) {
                // A view that exists but is not showing is stopped before it is replaced.
                if (rainView != null) {
                    rainView.stop();
                }
                rainView = new EmotionRainView(false);
                rainView.attach(parent);
                loadBitmaps(emotionGroup.getEntries());
            }
        }
    }

    private void loadBitmaps(List<EmotionTitle> entries) {
        // With no entries there is nothing to show, so the new view is stopped and dropped at
        // once.
        if (entries == null || entries.isEmpty()) {
            rainView.stop();
            rainView = null;
            return;
        }
        // Bitmaps are added in the order the loads finish, not in entry order; failed loads add
        // nothing, so the list can be shorter than the entries.
        final CopyOnWriteArrayList<Bitmap> _bmList = new CopyOnWriteArrayList<>();
        int size = entries.size();
        String[] keys = new String[size];
        FlagGroup flagGroup = createFlagGroup(entries, _bmList, keys);
        loadingFlags = flagGroup;
        loadingKeys = keys;
        for (int i = 0; i < size; i++) {
            EmotionTitle entry = entries.get(i);
            BitmapCallback callback = new BitmapCallback(flagGroup, _bmList, keys, i);
            h.a(App.getInstance()).a(entry.value, iconSize, iconSize, ImageView.ScaleType.CENTER_INSIDE, callback);
        }
    }

    @NonNull
    private FlagGroup createFlagGroup(@NonNull List<EmotionTitle> entries,
                                      final List<Bitmap> _bmList, String[] keys) {
        // The keys array is filled before FlagGroup.create because it is the key set passed to
        // that call.
        int len = entries.size();
        for (int i = 0; i < len; i++) {
            keys[i] = entries.get(i).key;
        }
        return FlagGroup.create(new FlagGroup.OnAllSetListener() {
            @Override
            public void onAllSet() {
                onBitmapsReady(_bmList);
            }
        }, keys);
    }

    /**
     * Weak references keep pending loads from holding the lists alive; the manager holds those of
     * the latest load. If a referent is collected, the result is dropped and its key never marked.
     */
    private static class BitmapCallback implements h.a_2 {

        private final WeakReference<FlagGroup> loaderRef;
        private final WeakReference<List<Bitmap>> bitmapsRef;
        private final WeakReference<String[]> namesRef;
        private final int index;

        private BitmapCallback(FlagGroup loader, List<Bitmap> bitmapList,
                                String[] names, int index) {
            loaderRef = new WeakReference<>(loader);
            bitmapsRef = new WeakReference<>(bitmapList);
            namesRef = new WeakReference<>(names);
            this.index = index;
        }

        @Override
        public void a(Bitmap bitmap) {
            FlagGroup loader = loaderRef.get();
            List<Bitmap> bitmaps = bitmapsRef.get();
            String[] keys = namesRef.get();
            // The index bound guards against a keys array shorter than the index this callback was
            // built with.
            if (loader != null && bitmaps != null && keys != null && index < keys.length) {
                bitmaps.add(bitmap);
                loader.markDone(keys[index]);
            }
        }

        @Override
        public void a(Throwable t) {
            FlagGroup loader = loaderRef.get();
            String[] keys = namesRef.get();
            if (loader != null && keys != null && index < keys.length) {
                // A failure still marks its key, so one failed image does not keep the others from
                // being shown.
                loader.markDone(keys[index]);
            }
        }
    }

    private void onBitmapsReady(List<Bitmap> bmList) {
        if (rainView != null) {
            Bitmap[] bitmaps = toBitmapArray(bmList);
            // toBitmapArray returns null when every load failed; the view then gets no new bitmaps
            // but is still started.
            if (bitmaps != null) {
                rainView.setBitmaps(bitmaps);
            }
            if (!rainView.isShowing()) {
                rainView.start();
            }
        }
    }

    @Nullable
    private Bitmap[] toBitmapArray(List<Bitmap> bmList) {
        Bitmap[] bitmaps = null;
        if (bmList != null && !bmList.isEmpty()) {
            bitmaps = new Bitmap[bmList.size()];
            bmList.toArray(bitmaps);
        }
        return bitmaps;
    }

    /**
     * Takes effect on the next show; a view that is already showing keeps its bitmaps.
     */
    public void setEmotionGroup(Emotion group) {
        emotionGroup = group;
    }
}
