/*
 * Loads a log file's text for the list's click and long-click listeners, reading only the last
 * MAX_BYTES of a longer file. Read errors are returned as the exception's text instead of being
 * thrown, so callers always get a string to show.
 */
package com.alterel.base.crash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a log file's text for the viewer (the last 256 KB of a larger file). */
class LogFileReader {

    private static final int MAX_BYTES = 256 * 1024;

    static String read(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Example: a 300 KB file gives skip = 307200 - 262144 = 45056, so only the tail is
            // read; a smaller file gives a negative skip and is read whole.
            long skip = file.length() - MAX_BYTES;
            if (skip > 0) {
                in.skip(skip);
            }
            // The min keeps the buffer at most MAX_BYTES, so the cast to int cannot overflow.
            byte[] buffer = new byte[(int) Math.min(file.length(), MAX_BYTES)];
            int total = 0;
            int n;
            // One read may fill only part of the buffer, so this loops until the buffer is full or
            // the stream ends; total then counts the bytes actually read, and only those are
            // decoded.
            while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
                total += n;
            }
            return new String(buffer, 0, total, "UTF-8");
        } catch (IOException e) {
            return String.valueOf(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
