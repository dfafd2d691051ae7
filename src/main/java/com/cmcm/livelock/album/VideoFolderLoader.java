/*
 * Loads the device's MP4 videos from MediaStore and groups them by the name of their parent
 * directory. loadVideoFolders wraps the work in an Observable that runs the query on the io
 * scheduler when subscribed. It reads each row with readVideoData, filters it with isValidVideo
 * and keys it with parseFolderName. It then sorts each folder and emits the whole map once before
 * completing. A null cursor or any thrown exception is reported through onError instead.
 */
package com.cmcm.livelock.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cmcm.livelock.album.bean.VideoFolder;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.util.FileUtil;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VideoFolderLoader {
    /**
     * Columns read by readVideoData; getColumnIndexOrThrow fails for any column not in this list,
     * which makes that row null.
     */
    public static final String[] VIDEO_PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video
            .Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media
            .DATE_MODIFIED, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION};

    public static Observable<Map<String, VideoFolder>> loadVideoFolders(final Context context)
    {
        // Each subscription repeats the full query; nothing is cached between subscribers.
        Observable<Map<String, VideoFolder>> observable = Observable.create(new Observable
                .OnSubscribe<Map<String, VideoFolder>>() {
            @Override
            public void call(Subscriber<? super Map<String, VideoFolder>> subscriber) {

                try {
                    Map<String, VideoFolder> folders = new HashMap<>();
                    Cursor cursor = queryVideos(context);
                    if (cursor == null) {
                        subscriber.onError(new RuntimeException("query cursor is null"));
                    } else {
                        while (cursor.moveToNext()) {

                            VideoData video = readVideoData(cursor);

                            // Rows arrive in ascending DATE_ADDED order from the query, so videos
                            // are added to each folder in that order before sortVideos runs.
                            if (video != null && isValidVideo(video)) {
                                String folderName = parseFolderName(video.getData());

                                if (!TextUtils.isEmpty(folderName)) {

                                    // Grouping uses only the last directory name, so
                                    // /a/Camera/x.mp4 and /b/Camera/y.mp4 land in the same
                                    // "Camera" folder.
                                    if (!folders.containsKey(folderName)) {
                                        VideoFolder videoFolder = new VideoFolder();
                                        videoFolder.setName(folderName);
                                        folders.put(folderName, videoFolder);
                                    }

                                    folders.get(folderName).addVideo(video);
                                }
                            }
                        }

                        cursor.close();
                        resetFolders(folders);
                        subscriber.onNext(folders);
                        subscriber.onCompleted();
                    }

                } catch (Exception e) {
                    // Only the cause's message is kept; its type and stack trace are not passed to
                    // the subscriber.
                    subscriber.onError(new RuntimeException("error happened:" + e.getMessage()));
                }
            }
        });

        return observable.subscribeOn(Schedulers.io());
    }

    private static boolean isValidVideo(VideoData video) {
        // Duration is compared in milliseconds, so clips shorter than 2000 ms are dropped, as are
        // files no longer found at their path.
        return video != null &&
                TextUtils.equals(video.getMimeType(), "video/mp4") &&
                FileUtil.fileExists(video.getData()) &&
                TimeUnit.MILLISECONDS.toMillis(2000) <= video.getDuration();
    }

    private static void resetFolders(Map<String, VideoFolder> folders) {
        if (folders != null && !folders.isEmpty()) {
            for (String key : folders.keySet()) {
                VideoFolder videoFolder = folders.get(key);
                videoFolder.sortVideos();
            }
        }
    }

    /**
     * Trace "/sdcard/DCIM/Camera/v.mp4": the last separator precedes "v.mp4" and the one before it
     * follows "DCIM", giving "Camera". "Camera/v.mp4" gives "Camera" from index 0. "/v.mp4" gives
     * an empty name and a path with no separator gives null; the caller skips both.
     */
    private static String parseFolderName(String videoDataPath) {
        String folderName = null;
        if (!TextUtils.isEmpty(videoDataPath)) {
            int videoNameSeparator = videoDataPath.lastIndexOf(java.io.File.separator);
            int folderNameSeparator = videoDataPath.lastIndexOf(java.io.File.separator,
                    videoNameSeparator - 1);
            if (videoNameSeparator != -1) {
                if (folderNameSeparator == -1) {
                    folderName = videoDataPath.substring(0, videoNameSeparator);
                } else {
                    folderName = videoDataPath.substring(folderNameSeparator + 1, videoNameSeparator);
                }
            }
        }

        return folderName;
    }

    private static Cursor queryVideos(Context context) {
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED);
    }

    private static VideoData readVideoData(Cursor cursor) {
        // Stays null for non-MP4 rows, or when any column read throws, so the caller skips that
        // row.
        VideoData video = null;
        try {
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
            if (mimeType != null && mimeType.equals("video/mp4")) {

                int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));

                video = new VideoData();

                video.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                video.setSize(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                video.setDateAdded(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media
                        .DATE_ADDED)));
                video.setDateModified(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media
                        .DATE_MODIFIED)));
                video.setWidth(width);
                video.setHeight(height);
                video.setData(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                video.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media
                        .DISPLAY_NAME)));
                video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media
                        .DURATION)));
                video.setMimeType(mimeType);
            }
        } catch (Exception e) {
            // ignore this entry
            video = null;
        }

        return video;
    }
}
