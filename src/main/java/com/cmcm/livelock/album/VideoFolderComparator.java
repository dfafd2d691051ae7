package com.cmcm.livelock.album;

import android.text.TextUtils;

import com.cmcm.livelock.album.bean.VideoFolder;

import java.util.Comparator;

public class VideoFolderComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFolderNames((VideoFolder) lhs, (VideoFolder) rhs);
    }

    /**
     * Orders only by first character, ignoring case, so "apple" comes before "Banana". Empty or
     * null names sort after named ones. Returns -1, 0 or 1; equal first characters, or two empty
     * names, give 0.
     */
    public int compareFolderNames(VideoFolder lhs, VideoFolder rhs) {
        int compareResult = 1;
        if (!TextUtils.isEmpty(lhs.getName())) {
            if (TextUtils.isEmpty(rhs.getName())) {
                compareResult = -1;
            } else {
                if (lhs.getName().toLowerCase().charAt(0) < rhs.getName().toLowerCase().charAt(0)) {
                    compareResult = -1;
                } else if (lhs.getName().toLowerCase().charAt(0) == rhs.getName().toLowerCase().charAt(0)) {
                    compareResult = 0;
                }
            }
        } else if (TextUtils.isEmpty(rhs.getName())) {
            compareResult = 0;
        }
        return compareResult;
    }
}
