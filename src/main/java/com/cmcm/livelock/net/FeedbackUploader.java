/*
 * Sends feedback to a URL as one multipart POST and returns the server's reply text. upload sets
 * up the connection, writes one text part per parameter and hands each usable attachment to
 * writeFile, then closes the body with the final boundary and reads the response. Any exception or
 * non-200 status is logged and turns into a null result, and the streams and connection are closed
 * on every path.
 */
package com.cmcm.livelock.net;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts feedback as multipart/form-data: every parameter as a text field, every non-null
 * attachment as a file field.
 */
public class FeedbackUploader {

    /**
     * Each part opens with "--" plus this text, and the body ends with "--" plus this text plus
     * "--", so it must not occur inside any field or file content.
     */
    private static final String BOUNDARY = "----FeedbackBoundary";
    private static final String LINE_END = "\r\n";

    /**
     * @return the response body on HTTP 200, otherwise null
     */
    public static String upload(String url, Map params, LogAttachment[] attachments) {
        // Declared before the try so the finally block can close whatever was opened before a
        // failure.
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect may take up to 15 seconds and each read up to 30; a timeout throws and ends
            // in the catch below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // The boundary named here must match the delimiters written into the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // Opening the output stream starts the request, so every request property has to be
            // set above this line.
            out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Object key : params.keySet()) {
                    Object value = params.get(key);
                    // writeBytes keeps only the low byte of each char, so parameter keys must be
                    // ASCII; only the value below is encoded as UTF-8.
                    out.writeBytes("--" + BOUNDARY + LINE_END);
                    out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
                    out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty field, not skipped; e.g. key "msg" with
                    // null gives a part whose content is empty.
                    out.write(String.valueOf(value == null ? "" : value).getBytes("UTF-8"));
                    out.writeBytes(LINE_END);
                }
            }
            if (attachments != null) {
                for (LogAttachment attachment : attachments) {
                    // Attachments that are null, carry no file, or whose file does not exist are
                    // skipped silently rather than failing the upload.
                    if (attachment == null || attachment.getFile() == null || !attachment.getFile().exists()) {
                        continue;
                    }
                    writeFile(out, attachment);
                }
            }
            // The closing delimiter has the extra trailing "--" that ends the multipart body.
            out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            out.flush();

            // Asking for the response code completes the request and waits for the server's
            // answer.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                SystemInfoLogger.writeLog("FeedbackUploader", "upload failed, code: " + code);
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is buffered in memory and then decoded as UTF-8.
            KinfocUtils.copyStream(in, body);
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            SystemInfoLogger.writeLog("FeedbackUploader", "upload failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on success, error and early null return alike.
            KinfocUtils.closeQuietly(out);
            KinfocUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes one file part: a header naming the attachment's field and the file's own name, then
     * the raw bytes; exceptions go to upload's catch.
     */
    private static void writeFile(DataOutputStream out, LogAttachment attachment) throws Exception {
        File file = attachment.getFile();
        out.writeBytes("--" + BOUNDARY + LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + attachment.getName()
                + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
        out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
        // The file stream is closed in its own finally so a failed copy does not leave it open.
        FileInputStream fis = new FileInputStream(file);
        try {
            KinfocUtils.copyStream(fis, out);
        } finally {
            KinfocUtils.closeQuietly(fis);
        }
        // Ends the part's content so the next delimiter starts on its own line.
        out.writeBytes(LINE_END);
    }
}
