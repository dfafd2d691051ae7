/*
 * Sends a video, an optional cover frame and a JSON block of account and app fields as one
 * multipart/form-data POST on the io scheduler. The byte length of every part is worked out first
 * so the connection can stream with a fixed length. Each write then reports a whole percent of
 * that total to the subscriber. After the body is sent, the HTTP status and the JSON code decide
 * between an error and one final result built from the response's data object.
 */
package com.cmcm.livelock.upload.manager;

import android.text.TextUtils;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.livelock.community.video.CommunityException;
import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.upload.model.VideoUploadResult;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Publishes a local video to the community server: one multipart POST with the request JSON,
 * the video file and (when it is a local file) its cover frame.
 */
public class VideoUploadManager {
    private static final String TAG = "VideoUploadManager";
    private static final String UPLOAD_URL = "https://locker.example/livelock/community/video/upload";
    private static final String BOUNDARY = "----UploadBoundary";
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Emits progress steps (status 0) while sending, then one result with progress 100 and
     * status 1, then completes. A server code other than 0 ends in CommunityException(code).
     */
    public static Observable<VideoUploadResult> uploadVideo(final String path, final String frameUrl,
                                                            final String description) {
        return Observable.create(new Observable.OnSubscribe<VideoUploadResult>() {
            @Override
            public void call(Subscriber<? super VideoUploadResult> subscriber) {
                // Any exception from file checks, the network or JSON parsing is logged and passed
                // to onError, unless the subscriber has already left.
                try {
                    upload(path, frameUrl, description, subscriber);
                } catch (Exception e) {
                    LogUtil.info(TAG, "upload failed: " + e);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private static void upload(String path, String frameUrl, String description,
                               Subscriber<? super VideoUploadResult> subscriber) throws Exception {
        // A null path becomes an empty name, so isFile is false and the missing-file error is
        // thrown.
        File video = new File(path == null ? "" : path);
        if (!video.isFile()) {
            throw new IOException("video file not found: " + path);
        }
        // frameUrl is treated as a local path. Anything that is not an existing file is left out
        // of the body, but the given frameUrl is still the fallback in the result.
        File frame = TextUtils.isEmpty(frameUrl) ? null : new File(frameUrl);
        if (frame != null && !frame.isFile()) {
            frame = null;
        }
        String md5 = Md5Utils.md5OfFile(video);
        // The JSON part ends with its own CRLF before the next boundary line.
        byte[] fields = partHeader("data", null).concat(buildRequestBody(md5, description)).concat("\r\n")
                .getBytes("UTF-8");
        byte[] videoHeader = partHeader("video", video.getName()).getBytes("UTF-8");
        byte[] frameHeader = frame == null ? new byte[0] : partHeader("frame", frame.getName()).getBytes("UTF-8");
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
        // Must equal the bytes actually written, since fixed-length mode is set. Each file part is
        // its header, the file and a trailing CRLF (the 2), followed by the closing boundary. For
        // example, fields 300, video header 120, video 1,000,000 and end 22 give 1,000,444 with no
        // frame.
        long total = fields.length + videoHeader.length + video.length() + 2 + end.length
                + (frame == null ? 0 : frameHeader.length + frame.length() + 2);

        HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.resolve(UPLOAD_URL)).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            // Fixed-length mode streams the body instead of buffering it in memory, and it
            // requires the exact total above.
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = connection.getOutputStream();
            // Two counters share one array so the helper methods can update them: bytes sent so
            // far, and the last percent emitted. The percent starts at -1 so the first write
            // reports.
            long[] sent = {0L, -1L};
            write(out, fields, total, sent, subscriber);
            write(out, videoHeader, total, sent, subscriber);
            writeFile(out, video, total, sent, subscriber);
            write(out, "\r\n".getBytes("UTF-8"), total, sent, subscriber);
            if (frame != null) {
                write(out, frameHeader, total, sent, subscriber);
                writeFile(out, frame, total, sent, subscriber);
                write(out, "\r\n".getBytes("UTF-8"), total, sent, subscriber);
            }
            write(out, end, total, sent, subscriber);
            out.close();
            // A subscriber that left during sending gets no result and no error. The connection is
            // still closed in finally.
            if (subscriber.isUnsubscribed()) {
                return;
            }

            int httpCode = connection.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + httpCode);
            }
            JSONObject json = new JSONObject(readAll(connection.getInputStream()));
            // getInt throws JSONException when code is absent, which ends in onError.
            int code = json.getInt("code");
            if (code != 0) {
                throw new CommunityException(code);
            }
            JSONObject data = json.getJSONObject("data");
            VideoUploadResult result = new VideoUploadResult();
            result.progress = 100;
            result.status = VideoUploadResult.STATUS_PUBLISHED;
            result.videoId = data.getString("key");
            result.url = data.getString("video_url");
            // Without frame_url the given frame path is used, and without createtime the current
            // time in seconds is used.
            result.frameUrl = data.optString("frame_url", frameUrl);
            result.createTime = data.optInt("createtime", (int) (System.currentTimeMillis() / 1000));
            result.localPath = path;
            result.md5 = md5;
            result.description = description;
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        } finally {
            // Runs on every path, including thrown errors.
            connection.disconnect();
        }
    }

    private static String buildRequestBody(String md5, String description) throws JSONException {
        Account account = Account.getInstance();
        JSONObject requestJson = new JSONObject();
        requestJson.put("cnl", "livelock");
        requestJson.put("cv", AppVersion.getVersionName());
        requestJson.put("tstamp", System.currentTimeMillis());
        // A missing user id, token, md5 or description is sent as an empty string rather than left
        // out.
        requestJson.put("userid", TextUtils.isEmpty(account.userId) ? "" : account.userId);
        requestJson.put("token", TextUtils.isEmpty(account.token) ? "" : account.token);
        requestJson.put("md5", md5 == null ? "" : md5);
        requestJson.put("title", description == null ? "" : description);
        return requestJson.toString();
    }

    private static String partHeader(String name, String fileName) {
        StringBuilder header = new StringBuilder();
        header.append("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        // File parts carry a filename and an octet-stream type, while the field part is typed as
        // UTF-8 JSON.
        if (fileName != null) {
            header.append("; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: application/octet-stream");
        } else {
            header.append("\r\nContent-Type: application/json; charset=utf-8");
        }
        // The blank line ends the part headers, and the part body follows directly.
        return header.append("\r\n\r\n").toString();
    }

    private static void writeFile(OutputStream out, File file, long total, long[] sent,
                                  Subscriber<? super VideoUploadResult> subscriber) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // Reading stops at end of file or as soon as the subscriber leaves.
            while ((len = in.read(buffer)) != -1 && !subscriber.isUnsubscribed()) {
                out.write(buffer, 0, len);
                onSent(len, total, sent, subscriber);
            }
        } finally {
            in.close();
        }
    }

    private static void write(OutputStream out, byte[] bytes, long total, long[] sent,
                              Subscriber<? super VideoUploadResult> subscriber) throws IOException {
        out.write(bytes);
        onSent(bytes.length, total, sent, subscriber);
    }

    /**
     * sent[0] counts bytes, sent[1] the last percent emitted; 100 waits for the server's answer.
     */
    private static void onSent(int len, long total, long[] sent, Subscriber<? super VideoUploadResult> subscriber) {
        sent[0] += len;
        // Capped at 99, so 100 comes only with the final result. For example, 500,222 of 1,000,444
        // bytes gives 49.
        int progress = (int) Math.min(99, sent[0] * 100 / total);
        // Emits only when the whole percent changes, so 16KB chunks of a large file do not flood
        // the subscriber.
        if (progress != sent[1] && !subscriber.isUnsubscribed()) {
            sent[1] = progress;
            VideoUploadResult step = new VideoUploadResult();
            step.progress = progress;
            step.status = VideoUploadResult.STATUS_UPLOADING;
            subscriber.onNext(step);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads the whole response before decoding it as UTF-8.
            KinfocUtils.copyStream(in, bytes);
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
