/*
 * Gives Robolectric tests a media layer backed by real files. install() registers an in-memory
 * media store provider, gives ShadowMediaPlayer each file's duration from ffprobe, maps asset
 * descriptors to extracted files, records every MediaPlayer created from then on and answers scan
 * broadcasts. One static cache of ffprobe results, keyed by path, modification time and length,
 * serves the player hooks, scan, decode and the size callback. scan() calls decode() and then
 * writes a video row and a thumbnail row through Store; decode() fills
 * ShadowMediaMetadataRetriever with metadata and a frame per second; Recorder writes an
 * ffmpeg-made MP4 on stop and decodes it. install has to run before the app creates players,
 * because the create listener only sees players made after it.
 */
package com.cmcm.livelock.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.bytedeco.javacpp.Loader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media part, which Robolectric lacks: the media store (provider "media": video rows
 * and their thumbnails), its scanner (scan(File), and the scan broadcast that apps send), what the
 * decoders tell of a file (MediaPlayer: duration and video size; MediaMetadataRetriever: metadata and
 * a frame a second), the cameras (cameras()) and a recorder that leaves a file (Recorder). All of it
 * is read from or written to real files with the ffprobe and ffmpeg programs of org.bytedeco:ffmpeg,
 * which also make test videos (make()).
 */
public class DeviceMedia {

    /** What ffprobe tells of a file. */
    public static class Probe {
        /**
         * ffprobe's format duration, rounded to whole milliseconds.
         */
        public long durationMs;
        /**
         * Taken from the last video stream ffprobe lists; width and height stay 0 when there is
         * none.
         */
        public int width;
        public int height;
        /**
         * Set when at least one stream of that kind was found.
         */
        public boolean video;
        public boolean audio;
    }

    /**
     * Keyed path:mtime:length, so a rewritten file is probed again; no method here removes
     * entries, so they stay for as long as the class is loaded.
     */
    private static final Map<String, Probe> probes = new HashMap<>();
    /**
     * Players created since the last install(), in creation order; playing() and player() look at
     * the first one in the STARTED state.
     */
    private static final List<MediaPlayer> players = new ArrayList<>();
    /** The time a decoder takes to prepare a file. */
    private static final int PREPARE_MS = 100;

    /** Installs the media store, its scanner and the decoders for the running test. */
    public static void install() {
        // Registered under MediaStore.AUTHORITY, so content resolver calls on media URIs reach
        // Store's in-memory tables.
        Robolectric.buildContentProvider(Store.class).create(MediaStore.AUTHORITY);
        // A source that is not an existing local file gets no media info; a local one gets its
        // probed duration and a prepare time of PREPARE_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = localFile(source);
            return file == null ? null : new ShadowMediaPlayer.MediaInfo((int) probe(file).durationMs, PREPARE_MS);
        });
        // An asset of the app is read at its offset in the package file (AssetFileDescriptor): the decoder reads that asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            // An offset that matches no asset falls back to a key built from the descriptor text
            // and the offset.
            File asset = asset(offset);
            return asset == null ? fd.toString() + offset : asset.getPath();
        });
        // The decoder tells the size of the picture as it finishes preparing, just before the player is prepared.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // Uses the same 100 ms as the prepare time; the task fires only when the main looper
            // is advanced past that time.
            new Handler(Looper.getMainLooper()).postDelayed(() -> videoSize(player, shadow), PREPARE_MS);
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Only file: URIs match, so the intent's data path is a local path.
        filter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter);
    }

    /**
     * The device's cameras: a back one (id 0, sensor at 90 degrees) and a front one (id 1, at 270), each
     * with the camcorder profiles of a 1080p camera.
     */
    public static void cameras() {
        // Camera ids 0 and 1; each gets its info and its own set of profiles.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Each row is quality, width, height; QUALITY_HIGH is given the same size as 1080p.
            int[][] sizes = {{CamcorderProfile.QUALITY_HIGH, 1920, 1080}, {CamcorderProfile.QUALITY_1080P, 1920, 1080},
                    {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_LOW, 640, 480}};
            for (int[] size : sizes) {
                // Every quality gets the same encoder settings; only the width and height differ.
                ShadowCamcorderProfile.addProfile(id, size[0], ShadowCamcorderProfile.createProfile(30, size[0],
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 17000000, 30, size[1], size[2],
                        MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
            }
        }
    }

    /** The file that a MediaPlayer of the app is playing now (its sound goes out), or null. */
    public static File playing() {
        // The first started player that has a data source decides the result, even when localFile
        // gives null for it.
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = Shadow.extract(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && shadow.getDataSource() != null) {
                return localFile(shadow.getDataSource());
            }
        }
        return null;
    }

    /** The MediaPlayer of the app that is playing now, or null. */
    public static MediaPlayer player() {
        // Unlike playing(), a started player counts even without a data source.
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = Shadow.extract(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
        }
        return null;
    }

    /** The media scanner: the file's row in the media store (videos only), its thumbnail, its decoders. */
    public static Uri scan(File file) {
        // decode runs first, so the metadata retriever knows the file even when it is not a video;
        // a file with no video stream gets no row and null is returned.
        Probe probe = decode(file);
        if (!probe.video) {
            return null;
        }
        // The media store keeps dates in seconds since the epoch, so both dates are divided by
        // 1000.
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // Drops the last extension only: clip.final.mp4 becomes clip.final, and a name with no dot
        // is kept whole.
        values.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Video.Media.DATE_ADDED, now);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType(file));
        values.put(MediaStore.Video.Media.WIDTH, probe.width);
        values.put(MediaStore.Video.Media.HEIGHT, probe.height);
        values.put(MediaStore.Video.Media.DURATION, probe.durationMs);
        // The returned URI carries the new row's id, which names the thumbnail file and fills its
        // VIDEO_ID.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File thumbs = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        thumbs.mkdirs();
        // Named by the video row's id, e.g. 3.jpg for row 3.
        File thumb = new File(thumbs, ContentUris.parseId(uri) + ".jpg");
        // scale=320:-2 keeps the aspect ratio at 320 wide with an even height, e.g. 1920x1080
        // gives 320x180; only the first frame is written.
        ffmpeg("-i", file.getPath(), "-vf", "scale=320:-2", "-frames:v", "1", thumb.getPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Thumbnails.DATA, thumb.getPath());
        row.put(MediaStore.Video.Thumbnails.VIDEO_ID, ContentUris.parseId(uri));
        row.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, row);
        return uri;
    }

    /**
     * Lower-cases the name and takes the text after the last dot; an unknown extension becomes
     * video/<ext>, and a name with no dot becomes video/<whole name> because lastIndexOf gives -1
     * and the substring starts at 0.
     */
    private static String mimeType(File file) {
        String name = file.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            default:
                return "video/" + ext;
        }
    }

    /** What MediaMetadataRetriever reads from the file: its metadata and a frame at each second. */
    public static Probe decode(File file) {
        // Every entry is keyed by the absolute path, so only a retriever given that same path
        // finds them.
        String path = file.getAbsolutePath();
        Probe probe = probe(file);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.durationMs));
        // A file without video is labelled audio/mp4 whatever its extension.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, probe.video ? mimeType(file) : "audio/mp4");
        if (probe.audio) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        if (probe.video) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(probe.width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(probe.height));
            // One frames directory per file name under the app's cache dir.
            File frames = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frames-" + file.getName());
            frames.mkdirs();
            // fps=1 with start_number 0 writes 0.png, 1.png, and so on, one per second of video.
            ffmpeg("-i", path, "-vf", "fps=1", "-start_number", "0", new File(frames, "%d.png").getPath());
            // Stops at the first missing number; frame i goes in at i seconds in microseconds,
            // e.g. 2.png at 2,000,000.
            for (int i = 0; new File(frames, i + ".png").exists(); i++) {
                byte[] png = read(new File(frames, i + ".png"));
                ShadowMediaMetadataRetriever.addFrame(path, i * 1000000L, BitmapFactory.decodeByteArray(png, 0, png.length));
            }
        }
        return probe;
    }

    /** An MP4 of a test picture and a tone (H.264 and AAC), as a camera would leave one. */
    public static File make(File out, int width, int height, int seconds) {
        // Creates the parent directories, since ffmpeg does not make them.
        out.getParentFile().mkdirs();
        // A 25 fps test picture and a 440 Hz tone, both lasting the given seconds; -shortest ends
        // the file with the shorter stream.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest",
                "-c:v", "libopenh264", "-pix_fmt", "yuv420p", "-c:a", "aac", out.getPath());
        return out;
    }

    /**
     * Synchronized, so the lookup, the ffprobe run and the put happen under the class lock and
     * callers on other threads wait for one shared result.
     */
    public static synchronized Probe probe(File file) {
        String key = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        Probe probe = probes.get(key);
        if (probe == null) {
            try {
                JSONObject json = new JSONObject(run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-show_entries",
                        "format=duration:stream=codec_type,width,height", "-of", "json", file.getPath()));
                probe = new Probe();
                // ffprobe gives the duration in seconds: 2.5 becomes 2500 ms.
                probe.durationMs = Math.round(json.getJSONObject("format").getDouble("duration") * 1000);
                JSONArray streams = json.getJSONArray("streams");
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject s = streams.getJSONObject(i);
                    if ("video".equals(s.getString("codec_type"))) {
                        probe.video = true;
                        probe.width = s.getInt("width");
                        probe.height = s.getInt("height");
                    } else if ("audio".equals(s.getString("codec_type"))) {
                        probe.audio = true;
                    }
                }
            } catch (Exception e) {
                // Any failure, a missing duration included, becomes an IllegalStateException
                // naming the file, and nothing is cached for it.
                throw new IllegalStateException("cannot probe " + file, e);
            }
            probes.put(key, probe);
        }
        return probe;
    }

    private static void ffmpeg(String... args) {
        // -v error keeps the output to errors, and -y overwrites an existing output instead of
        // stopping for a prompt.
        List<String> all = new ArrayList<>(Arrays.asList("-v", "error", "-y"));
        all.addAll(Arrays.asList(args));
        run(org.bytedeco.ffmpeg.ffmpeg.class, all.toArray(new String[0]));
    }

    /** Runs a program of org.bytedeco:ffmpeg and returns its output; fails when it fails. */
    private static String run(Class<?> program, String... args) {
        try {
            // Loader.load extracts the bundled program and returns its path; its directory goes on
            // LD_LIBRARY_PATH so the program finds the native libraries next to it.
            File exe = new File(Loader.load(program));
            List<String> command = new ArrayList<>();
            command.add(exe.getPath());
            command.addAll(Arrays.asList(args));
            // stderr is merged into stdout, so one read drains both and the process cannot stall
            // on a full error pipe.
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            builder.environment().put("LD_LIBRARY_PATH", exe.getParent());
            Process process = builder.start();
            // Closing stdin gives the program end of input at once, so nothing waits for input.
            process.getOutputStream().close();
            String out = read(process.getInputStream());
            // A non-zero exit fails with the command and its full output in the message.
            if (process.waitFor() != 0) {
                throw new IllegalStateException(exe.getName() + " " + command + " failed: " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream; it returns 0 only for an empty buffer, which this 8 KB
        // one never is.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The app's uncompressed asset whose data starts at this offset of the package file, as a file of its own; else null. */
    private static File asset(long offset) {
        // Walks the top-level asset names; an asset that cannot be opened as a descriptor
        // (compressed, or a directory) throws and is skipped.
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        try {
            for (String name : assets.list("")) {
                long start;
                try (AssetFileDescriptor fd = assets.openFd(name)) {
                    start = fd.getStartOffset();
                } catch (IOException notAFile) {
                    continue;
                }
                // The first asset whose data starts at this offset is copied once to
                // cache/assets/<name>, and later calls reuse the copy.
                if (start == offset) {
                    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "assets/" + name);
                    if (!file.isFile()) {
                        file.getParentFile().mkdirs();
                        try (InputStream in = assets.open(name)) {
                            Files.copy(in, file.toPath());
                        }
                    }
                    return file;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** The existing local file a player's source names (a path or a file:// URI), else null. */
    private static File localFile(DataSource source) {
        try {
            // DataSource keeps the source string in a private field dataSource, read here by
            // reflection.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String s = (String) field.get(source);
            File file = new File(s.startsWith("file://") ? Uri.parse(s).getPath() : s);
            return s.startsWith("/") || s.startsWith("file://") ? (file.isFile() ? file : null) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void videoSize(MediaPlayer player, ShadowMediaPlayer shadow) {
        File file = shadow.getDataSource() == null ? null : localFile(shadow.getDataSource());
        // Skips sources that are not local files, players already released (END) and files without
        // video.
        if (file == null || shadow.getState() == ShadowMediaPlayer.State.END || !probe(file).video) {
            return;
        }
        try {
            // The listener the app set is read from MediaPlayer's private field and called with
            // the probed width and height.
            Field field = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
            field.setAccessible(true);
            MediaPlayer.OnVideoSizeChangedListener listener = (MediaPlayer.OnVideoSizeChangedListener) field.get(player);
            if (listener != null) {
                listener.onVideoSizeChanged(player, probe(file).width, probe(file).height);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's recorder (a test class names it in @Config(shadows = ...)): Robolectric's recorder, and
     * on stop its output file holds what the camera gave for the time it ran (a test picture at the
     * recorder's video size, with a tone), which the decoders then read.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static and volatile: one value for all recorders, visible to every thread; 0 means
         * nothing is recording.
         */
        private static volatile long recordingSince;
        /**
         * Per recorder, kept after stop clears recordingSince so stop can work out the length.
         */
        private long startedAt;

        /** How long the running recording has lasted (wall clock, as the app measures it), or -1. */
        public static long recordingMillis() {
            // Started at t and read 1500 ms later this gives 1500; before any start or after stop
            // it gives -1.
            return recordingSince == 0 ? -1 : System.currentTimeMillis() - recordingSince;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = System.currentTimeMillis();
            recordingSince = startedAt;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            recordingSince = 0;
            // Elapsed time in seconds as a decimal, e.g. 2500 ms gives 2.5, used as the duration
            // of both generated streams.
            String seconds = String.valueOf((System.currentTimeMillis() - startedAt) / 1000.0);
            File out = new File(getOutputPath());
            // The picture takes the recorder's video size at 30 fps, with a 660 Hz tone; -f mp4
            // forces MP4 whatever the output path's extension.
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + getVideoWidth() + "x" + getVideoHeight() + ":rate=30:duration=" + seconds,
                    "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, "-shortest",
                    "-c:v", "libopenh264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-f", "mp4", out.getPath());
            // Decoded right away, so a retriever opened on the file just after stop already finds
            // its metadata and frames.
            decode(out);
        }
    }

    /** The media store's provider: video rows (external/video/media) and thumbnails (external/video/thumbnails). */
    public static class Store extends ContentProvider {
        /**
         * An in-memory database (create(null)): its rows last only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore.Video keys that scan() puts.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, _display_name TEXT,"
                    + " title TEXT, date_added INTEGER, date_modified INTEGER, mime_type TEXT, width INTEGER, height INTEGER,"
                    + " duration INTEGER)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, kind INTEGER,"
                    + " width INTEGER, height INTEGER)");
            return true;
        }

        /**
         * Reads segments 1 and 2 only, so a path such as /external/video/media/5 maps to video
         * whatever segment 0 is; any other path throws.
         */
        private static String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() >= 3 && "video".equals(segments.get(1)) && "media".equals(segments.get(2))) {
                return "video";
            }
            if (segments.size() >= 3 && "video".equals(segments.get(1)) && "thumbnails".equals(segments.get(2))) {
                return "thumbnails";
            }
            throw new IllegalArgumentException("unknown uri " + uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No grouping; the projection, selection and sort order go to SQLite as given.
            return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the request URI, e.g. .../video/media becomes
            // .../video/media/7; SQLite's -1 for a failed insert is appended the same way.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // An id at the end of the URI does not filter the rows; only the selection limits
            // them.
            return db.delete(table(uri), selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // As in delete, only the selection picks the rows that change.
            return db.update(table(uri), values, selection, selectionArgs);
        }
    }
}
